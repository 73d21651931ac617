package EvviLor;

import TelnoLin.EvalContext;

/**
 * ISNULL(value, replacement): the value, or the replacement when the value is NULL.
 */
public class IsNullFunction extends GenericFunction {

	public IsNullFunction() {
		this(false);
	}

	public IsNullFunction(boolean serverSide) {
		super("ISNULL", -99, 2, 2, false, serverSide);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
		checkArguments(arguments);
		return arguments[0] != null ? arguments[0] : arguments[1];
	}
}
