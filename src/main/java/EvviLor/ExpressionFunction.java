/*
 * EXPR returns its one argument, already evaluated, after the count check, instead of the base's
 * refusal to evaluate.
 */
package EvviLor;

import TelnoLin.EvalContext;

/**
 * EXPR(expression): the value of the expression.
 */
public class ExpressionFunction extends GenericFunction {

	public ExpressionFunction(boolean serverSide) {
		super("EXPR", -99, 1, 1, false, serverSide);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
		checkArguments(arguments);
		return arguments[0];
	}
}
