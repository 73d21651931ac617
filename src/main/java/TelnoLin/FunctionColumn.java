package TelnoLin;

/**
 * A select item that is a function call: the function's name, its arguments, its qualifier
 * (DISTINCT or null) and its extension (the filter of the rows an aggregate takes, or null).
 */
public class FunctionColumn extends SelectItem {

	public FunctionColumn(String name, String alias, NodeList<Expression> arguments, String qualifier, Expression extension) {
		this(call(name, arguments, qualifier, extension), alias);
	}

	public FunctionColumn(FunctionCall call, String alias) {
		super(call, alias);
	}

	private static FunctionCall call(String name, NodeList<Expression> arguments, String qualifier, Expression extension) {
		FunctionCall call = new FunctionCall(name, null, arguments, false, extension);
		if ("DISTINCT".equalsIgnoreCase(qualifier))
			call.copyFrom(new FunctionCall(name, arguments, true));
		return call;
	}

	private FunctionCall call() {
		return (FunctionCall) getExpression();
	}

	/**
	 * The function's name.
	 */
	@Override
	public String getName() {
		return call().getName();
	}

	public NodeList<Expression> getArguments() {
		return call().getArguments();
	}

	public String getQualifier() {
		return call().isDistinct() ? "DISTINCT" : null;
	}

	public Expression getExtension() {
		return call().getFilter();
	}

	@Override
	public Object clone() {
		return new FunctionColumn((FunctionCall) copy(getExpression()), getAlias());
	}
}
