package EvviLor;

import TelnoLin.Connection;
import TelnoLin.EvalContext;

/**
 * SCOPE_IDENTITY(): the identity of the last row the session inserted (its variable @@identity),
 * NULL before any.
 */
public class ScopeIdentityFunction extends GenericFunction {

	public ScopeIdentityFunction() {
		super("SCOPE_IDENTITY", java.sql.Types.BIGINT, 0, 0, false, false);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
		checkArguments(arguments);
		return context.getSource() instanceof Connection ? ((Connection) context.getSource()).getVariables().get("@@identity") : null;
	}
}
