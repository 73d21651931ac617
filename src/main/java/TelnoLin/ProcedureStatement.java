package TelnoLin;

/**
 * EXEC procedure [arguments] or {call procedure(arguments)}.
 */
public class ProcedureStatement extends BaseStatement {
	private final ExecutionPlan plan;

	public ProcedureStatement(SqlBuilder procedure, ExecutionPlan plan) {
		super(procedure);
		this.plan = plan;
	}

	public ExecutionPlan getExecutionPlan() {
		return plan;
	}

	private ParameterCollection parameterList = new ParameterCollection(null);
	private boolean namedOnly;

	/**
	 * The procedure's declared parameters, as set by whoever resolves the procedure's metadata.
	 */
	public ParameterCollection getParameterList() {
		return parameterList;
	}

	public void setParameterList(ParameterCollection parameterList) {
		this.parameterList = parameterList;
	}

	public ProcedureName getProcedureName() {
		return new ProcedureName(getTableName(), plan);
	}

	/**
	 * Whether unknown argument names and surplus arguments are let through.
	 */
	public boolean isNamedOnly() {
		return namedOnly;
	}

	public void setNamedOnly(boolean namedOnly) {
		this.namedOnly = namedOnly;
	}
}
