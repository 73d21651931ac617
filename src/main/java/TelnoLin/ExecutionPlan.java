package TelnoLin;

import java.util.List;

/**
 * The arguments of a procedure call: each one's name (null when given by position) and value
 * expression.
 */
public class ExecutionPlan {
	private final List<String> names;
	private final NodeList<Expression> values;

	public ExecutionPlan(List<String> names, NodeList<Expression> values) {
		this.names = names;
		this.values = values;
	}

	/**
	 * The arguments' values, computed after the parameters are bound.
	 */
	public ParameterSet getArguments() throws ActionException {
		ParameterSet args = new ParameterSet();
		EvalContext ctx = new EvalContext(null, new ColumnInfo[0]);
		for (int i = 0; i < values.size(); i++)
			args.add(new ParameterValue(names.get(i), values.get(i).evaluate(ctx)));
		return args;
	}
}
