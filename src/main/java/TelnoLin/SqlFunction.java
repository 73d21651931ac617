package TelnoLin;

/**
 * A function of the SQL engine, as FunctionRegistry resolves a call's name to it: its name,
 * whether the data source evaluates it (server side), whether it is an aggregate, the
 * java.sql.Types code of its result (-99: the type of its arguments), and its value for a call.
 */
public interface SqlFunction {

	String getName();

	boolean isServerSide();

	boolean isAggregate();

	int getDataType(DriverContext context);

	/**
	 * The value for the values of the arguments.
	 */
	Object evaluate(EvalContext context, Object[] arguments) throws Exception;

	/**
	 * What a call keeps once it is resolved to this function (FunctionCall.getBinding); none by
	 * default.
	 */
	default Object bind(FunctionCall call, EvalContext context) throws Exception {
		return null;
	}

	/**
	 * The value of a call: the values of its arguments handed to evaluate.
	 */
	default Object call(EvalContext context, FunctionCall call) throws Exception {
		Object[] values = new Object[call.getArguments().size()];
		for (int i = 0; i < values.length; i++)
			values[i] = call.getArguments().get(i).evaluate(context);
		return evaluate(context, values);
	}

	/**
	 * The type of a call's result: the function's, or for -99 the type that holds the values of
	 * every argument.
	 */
	default int getResultType(FunctionCall call) {
		int type = getDataType(null);
		return type != -99 ? type : FunctionCall.commonType(call.getArguments());
	}
}
