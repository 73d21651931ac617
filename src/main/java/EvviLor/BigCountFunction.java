package EvviLor;

/**
 * The aggregate COUNT_BIG; server side when the data source computes it.
 */
public class BigCountFunction extends GenericFunction {

	public BigCountFunction(boolean serverSide) {
		super("COUNT_BIG", java.sql.Types.BIGINT, 0, 1, true, serverSide);
	}
}
