package TelnoLin;

import java.sql.Types;
import java.util.EnumMap;

import EvviLor.BigCountFunction;
import EvviLor.CountFunction;
import EvviLor.DriverOption;
import EvviLor.FunctionRegistry;
import EvviLor.GenericFunction;
import EvviLor.MaxFunction;
import EvviLor.MinFunction;
import EvviLor.QueryAnalyzer;
import EvviLor.StringAggFunction;
import EvviLor.SumFunction;
import EvviLor.AvgFunction;

/**
 * The driver context of the SQL engine on a connection. The Parquet data source evaluates no
 * function and answers no query without a table, so the engine evaluates every function itself:
 * the builtins of FunctionRegistry, the SQL functions registered here, and the aggregates (STDEVP
 * and VARP being what STDDEV and VARIANCE are rewritten to).
 */
public class EngineContext implements DriverContext {

	static {
		FunctionRegistry.registerBuiltin(new GreatestFunction());
		FunctionRegistry.registerBuiltin(new StrToDateFunction());
		FunctionRegistry.registerBuiltin(new SinFunction());
		FunctionRegistry.registerBuiltin(new CountFunction(false));
		FunctionRegistry.registerBuiltin(new BigCountFunction(false));
		FunctionRegistry.registerBuiltin(new SumFunction(false));
		FunctionRegistry.registerBuiltin(new AvgFunction(false));
		FunctionRegistry.registerBuiltin(new MinFunction(false));
		FunctionRegistry.registerBuiltin(new MaxFunction(false));
		FunctionRegistry.registerBuiltin(new StringAggFunction(false));
		FunctionRegistry.registerBuiltin(new GenericFunction("STDEVP", Types.DOUBLE, 1, 1, true, false));
		FunctionRegistry.registerBuiltin(new GenericFunction("VARP", Types.DOUBLE, 1, 1, true, false));
	}

	private final Connection connection;
	private final EnumMap<DriverOption, Object> options = new EnumMap<DriverOption, Object>(DriverOption.class);

	public EngineContext(Connection connection) {
		this.connection = connection;
		options.put(DriverOption.SourceResolvesFunctions, "WithoutPrecedence");
		options.put(DriverOption.ServerSideFunctions, new String[0]);
		options.put(DriverOption.SupportServerFuncWithSeparateParams, Boolean.FALSE);
		options.put(DriverOption.SupportNoTableQuery, Boolean.FALSE);
	}

	/**
	 * The connection, when it is of the type.
	 */
	public <T> T getService(Class<T> type) {
		return type.isInstance(connection) ? type.cast(connection) : null;
	}

	public String getString(DriverOption option, String defaultValue) {
		Object v = options.get(option);
		return v instanceof String ? (String) v : defaultValue;
	}

	public boolean getBoolean(DriverOption option, boolean defaultValue) {
		Object v = options.get(option);
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : defaultValue;
	}

	public String[] getStrings(DriverOption option, String[] defaultValue) {
		Object v = options.get(option);
		return v instanceof String[] ? (String[]) v : defaultValue;
	}

	public QueryAnalyzer getAnalyzer() {
		return new QueryAnalyzer();
	}
}
