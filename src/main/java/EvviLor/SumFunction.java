package EvviLor;

/**
 * The aggregate SUM; server side when the data source computes it.
 */
public class SumFunction extends GenericFunction {

	public SumFunction(boolean serverSide) {
		super("SUM", -99, 1, 1, true, serverSide);
	}
}
