package TelnoLin;

import java.util.List;

/**
 * An operator over the arguments of a function call (its operands), such as CASE; its value is
 * of the call's type. Subclasses evaluate with the target type; a scale of -1 keeps the value's.
 */
public abstract class OperatorExpression extends ExpressionBase {
	private final FunctionCall call;
	private final EvaluatorSettings settings;
	private final ColumnSource source;

	protected OperatorExpression(FunctionCall call, EvaluatorSettings settings, String name, RowSchema schema,
			ColumnSource source) {
		super(name, schema);
		this.call = call;
		this.settings = settings;
		this.source = source;
	}

	protected abstract Cell evaluate(EvalContext ctx, TypeInfo target, boolean next) throws Exception;

	protected List<Expression> getOperands() {
		return call.getArguments();
	}

	/**
	 * The operand's value, for the next streamed row when next is set.
	 */
	protected Cell evaluateOperand(Expression operand, EvalContext ctx, boolean next) throws Exception {
		return next ? operand.evaluateNext(ctx) : operand.eval(ctx);
	}

	protected EvaluatorSettings getSettings() {
		return settings;
	}

	public ColumnSource getSource() {
		return source;
	}

	@Override
	public Cell eval(EvalContext ctx) throws Exception {
		return evaluate(ctx, new TypeInfo(getSqlType(), 0, 0, -1), false);
	}

	@Override
	public Cell evaluateNext(EvalContext ctx) throws Exception {
		return evaluate(ctx, new TypeInfo(getSqlType(), 0, 0, -1), true);
	}

	@Override
	public List<Expression> getChildren() {
		return call.getArguments();
	}

	@Override
	public int getSqlType() {
		return call.getSqlType();
	}

	@Override
	public Object clone() {
		return settings.operatorFor(copy(call));
	}

	@Override
	public String toString() {
		return call.toString();
	}
}
