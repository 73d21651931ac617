package TelnoLin;

/**
 * The base of the script formatters and of the SQL functions. The formatters' registry
 * (ScriptExpression) knows each by the name its class gives (StringUtils.nameOf); an SQL function
 * has a name, a result type (-99: the type of its arguments) and a range of argument counts (a
 * maximum of -1: no limit), and FunctionRegistry.registerBuiltin registers it.
 */
public abstract class FunctionBase implements ScalarFunction, SqlFunction {
	private final String name;
	private final int sqlType;
	private final int minArgs;
	private final int maxArgs;

	/**
	 * A function of text named by its class, taking any number of arguments.
	 */
	protected FunctionBase() {
		this(null, java.sql.Types.VARCHAR, 0, -1);
	}

	protected FunctionBase(String name, int sqlType, int minArgs, int maxArgs) {
		this.name = name;
		this.sqlType = sqlType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public String getName() {
		return name != null ? name : StringUtils.nameOf(this);
	}

	public boolean isServerSide() {
		return false;
	}

	public boolean isAggregate() {
		return false;
	}

	public int getDataType(DriverContext context) {
		return sqlType;
	}

	/**
	 * A function of text: the text of the arguments (the first being the value) handed to the
	 * formatter; a NULL argument gives NULL.
	 */
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
		checkArguments(arguments);
		String[] text = new String[arguments.length];
		for (int i = 0; i < text.length; i++) {
			if (arguments[i] == null)
				return null;
			text[i] = ValueConverter.asString(arguments[i], null);
		}
		return evaluate(text);
	}

	/**
	 * Fails when the number of arguments is out of the function's range.
	 */
	protected void checkArguments(Object[] arguments) throws ActionException {
		int n = arguments == null ? 0 : arguments.length;
		if (n >= minArgs && (maxArgs < 0 || n <= maxArgs))
			return;
		String range = maxArgs == minArgs ? String.valueOf(minArgs)
				: maxArgs < 0 ? "at least " + minArgs : "from " + minArgs + " to " + maxArgs;
		throw ErrorUtils.create(ErrorSource.SQL, "The function {0} takes {1} argument(s), not {2}.",
				new Object[] { getName(), range, Integer.valueOf(n) });
	}

	protected void validateArgs(Object[] arguments) throws ActionException {
		checkArguments(arguments);
	}

	protected boolean isNull(Object value) {
		return value == null;
	}
}
