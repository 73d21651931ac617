package TelnoLin;

import java.util.List;

/**
 * The evaluator of a function call: the function's definition, its name and the call's
 * arguments.
 */
public abstract class BaseFunction {
	private final SqlFunction definition;
	private final String name;
	private final List<Expression> arguments;

	protected BaseFunction(SqlFunction definition, String name, List<Expression> arguments) {
		this.definition = definition;
		this.name = name;
		this.arguments = arguments;
	}

	public abstract Object evaluate(EvalContext context) throws Exception;

	public SqlFunction getDefinition() {
		return definition;
	}

	public String getName() {
		return name;
	}

	protected int argCount() {
		return arguments.size();
	}

	protected Expression getArgument(int i) {
		return arguments.get(i);
	}

	/**
	 * Whether the value is the same for every row: every argument is.
	 */
	public boolean isConstant() throws Exception {
		for (Expression argument : arguments)
			if (!argument.isConstant())
				return false;
		return true;
	}
}
