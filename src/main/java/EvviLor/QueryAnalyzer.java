package EvviLor;

/**
 * Runs analyses of a driver context's queries, such as finding the aggregates of a query block.
 */
public class QueryAnalyzer {

	public AggregateFinder execute(AggregateFinder finder) {
		finder.run();
		return finder;
	}
}
