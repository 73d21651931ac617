package EvviLor;

/**
 * The aggregate AVG; server side when the data source computes it.
 */
public class AvgFunction extends GenericFunction {

	public AvgFunction(boolean serverSide) {
		super("AVG", -99, 1, 1, true, serverSide);
	}
}
