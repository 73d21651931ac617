package EvviLor;

import TelnoLin.Connection;
import TelnoLin.EvalContext;
import TelnoLin.StringUtils;

/**
 * SYSTEM_VARIABLE(name): the value of the session's variable of that name (with or without its
 * leading @ signs), NULL when it has none.
 */
public class SystemVariableFunction extends GenericFunction {

	public SystemVariableFunction() {
		super("SYSTEM_VARIABLE", -99, 1, 1, false, false);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
		checkArguments(arguments);
		if (arguments[0] == null || !(context.getSource() instanceof Connection))
			return null;
		String name = arguments[0].toString();
		while (name.startsWith("@"))
			name = name.substring(1);
		for (java.util.Map.Entry<String, Object> variable : ((Connection) context.getSource()).getVariables().entrySet())
			if (StringUtils.equalsIgnoreCase(variable.getKey().replaceFirst("^@+", ""), name))
				return variable.getValue();
		return null;
	}
}
