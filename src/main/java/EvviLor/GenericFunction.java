package EvviLor;

import TelnoLin.ErrorSource;
import TelnoLin.ErrorUtils;
import TelnoLin.EvalContext;
import TelnoLin.FunctionBase;

/**
 * A function known by its name, result type (-99: its arguments') and argument counts, that the
 * data source evaluates unless made otherwise; the engine computes the aggregates itself.
 */
public class GenericFunction extends FunctionBase {
	private final boolean aggregate;
	private final boolean serverSide;

	public GenericFunction(String name, int sqlType, int minArgs, int maxArgs) {
		this(name, sqlType, minArgs, maxArgs, false);
	}

	public GenericFunction(String name, int sqlType, int minArgs, int maxArgs, boolean aggregate) {
		this(name, sqlType, minArgs, maxArgs, aggregate, true);
	}

	public GenericFunction(String name, int sqlType, int minArgs, int maxArgs, boolean aggregate, boolean serverSide) {
		super(name, sqlType, minArgs, maxArgs);
		this.aggregate = aggregate;
		this.serverSide = serverSide;
	}

	@Override
	public boolean isServerSide() {
		return serverSide;
	}

	@Override
	public boolean isAggregate() {
		return aggregate;
	}

	/**
	 * A function the data source evaluates has no value here.
	 */
	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
		checkArguments(arguments);
		throw ErrorUtils.create(ErrorSource.SQL, "The function {0} is one the data source evaluates; it can't be evaluated here.",
				new Object[] { getName() });
	}
}
