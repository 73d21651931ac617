package EvviLor;

/**
 * The aggregate MIN; server side when the data source computes it.
 */
public class MinFunction extends GenericFunction {

	public MinFunction(boolean serverSide) {
		super("MIN", -99, 1, 1, true, serverSide);
	}
}
