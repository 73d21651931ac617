package EvviLor;

/**
 * The aggregate MAX; server side when the data source computes it.
 */
public class MaxFunction extends GenericFunction {

	public MaxFunction(boolean serverSide) {
		super("MAX", -99, 1, 1, true, serverSide);
	}
}
