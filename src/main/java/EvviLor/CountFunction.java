package EvviLor;

/**
 * The aggregate COUNT; server side when the data source computes it.
 */
public class CountFunction extends GenericFunction {

	public CountFunction(boolean serverSide) {
		super("COUNT", java.sql.Types.BIGINT, 0, 1, true, serverSide);
	}
}
