package EvviLor;

import TelnoLin.EvalContext;
import TelnoLin.FunctionCall;
import TelnoLin.TypeInfo;

/**
 * CAST(value AS type[(m[, n])]), a call CAST(value, 'type'[, m[, n]]): the target type comes from
 * the type name and its modifiers (TelnoLin.CastFunction), and the value is converted to it; a
 * text value is cut to a length that is given.
 */
public class CastFunction extends GenericFunction {

	public CastFunction() {
		this(false);
	}

	public CastFunction(boolean serverSide) {
		super("CAST", -99, 1, 4, false, serverSide);
	}

	@Override
	public Object bind(FunctionCall call, EvalContext context) throws Exception {
		TelnoLin.CastFunction target = new TelnoLin.CastFunction(this, call.getArguments());
		target.evaluate(context);
		return target;
	}

	@Override
	public Object call(EvalContext context, FunctionCall call) throws Exception {
		TypeInfo target = ((TelnoLin.CastFunction) call.getBinding()).evaluate(context);
		Object value = context.getSettings().getConverter().convert(call.getArguments().get(0).evaluate(context),
				target.type, target.scale, context.getRowMetadata());
		if (value instanceof String && call.getArguments().size() > 2 && ((String) value).length() > target.size)
			value = ((String) value).substring(0, target.size);
		return value;
	}

	@Override
	public int getResultType(FunctionCall call) {
		try {
			return call.getBinding() == null ? java.sql.Types.VARCHAR
					: ((TelnoLin.CastFunction) call.getBinding()).evaluate(null).type;
		} catch (Exception e) {
			return java.sql.Types.VARCHAR;
		}
	}
}
