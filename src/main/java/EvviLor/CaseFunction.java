package EvviLor;

import java.util.ArrayList;
import java.util.List;

import TelnoLin.EvalContext;
import TelnoLin.Expression;
import TelnoLin.FunctionCall;
import TelnoLin.OperatorExpression;

/**
 * CASE [value] WHEN x THEN y ... [ELSE z] END, a call CASE(value, x, y, ..., z) whose first
 * operand is CellValues.EMPTY without a value. The evaluator's operator node (CaseExpression)
 * gives its value, in the type of its results.
 */
public class CaseFunction extends GenericFunction {

	public CaseFunction() {
		this(false);
	}

	public CaseFunction(boolean serverSide) {
		super("CASE", -99, 3, -1, false, serverSide);
	}

	@Override
	public Object bind(FunctionCall call, EvalContext context) throws Exception {
		OperatorExpression operator = context.getSettings().operatorFor(call);
		operator.accept(context.getRowMetadata());
		return operator;
	}

	@Override
	public Object call(EvalContext context, FunctionCall call) throws Exception {
		return ((OperatorExpression) call.getBinding()).eval(context).getValue();
	}

	/**
	 * The type of the THEN and ELSE operands.
	 */
	@Override
	public int getResultType(FunctionCall call) {
		List<Expression> results = new ArrayList<Expression>();
		List<Expression> operands = call.getArguments();
		for (int i = 2; i < operands.size(); i += 2)
			results.add(operands.get(i));
		if (operands.size() % 2 == 0)
			results.add(operands.get(operands.size() - 1));
		return FunctionCall.commonType(results);
	}
}
