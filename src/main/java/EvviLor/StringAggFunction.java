package EvviLor;

/**
 * The aggregate STRING_AGG; server side when the data source computes it.
 */
public class StringAggFunction extends GenericFunction {

	public StringAggFunction(boolean serverSide) {
		super("STRING_AGG", java.sql.Types.VARCHAR, 1, 2, true, serverSide);
	}
}
