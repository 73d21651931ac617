package EvviLor;

/**
 * What the data source of a driver does with functions: who resolves them
 * (SourceResolvesFunctions: WithoutPrecedence, Disable, FullFunction or UnregisteredFunction),
 * which ones it evaluates (ServerSideFunctions), whether it takes their parameters apart
 * (SupportServerFuncWithSeparateParams) and whether it answers a query without a table
 * (SupportNoTableQuery).
 */
public enum DriverOption {
	SourceResolvesFunctions,
	SupportServerFuncWithSeparateParams,
	ServerSideFunctions,
	SupportNoTableQuery
}
