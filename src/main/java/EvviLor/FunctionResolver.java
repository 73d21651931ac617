package EvviLor;

import TelnoLin.FunctionCall;
import TelnoLin.SqlBuilder;
import TelnoLin.SqlFunction;

/**
 * Resolves function names and calls to the engine's functions. filter 1 looks among the builtin
 * functions, 2 among the functions the data source evaluates (server side), 0 among both in the
 * order the precedence gives.
 */
public interface FunctionResolver {

	SqlFunction findFunction(String name, int filter, String precedence);

	SqlFunction resolve(FunctionCall function, boolean server) throws Exception;

	boolean isServerFunction(SqlBuilder table, FunctionCall function, boolean server);
}
