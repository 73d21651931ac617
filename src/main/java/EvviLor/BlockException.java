package EvviLor;

/**
 * A block of data that can't be set up or read.
 */
public class BlockException extends Exception {

	public BlockException(String message) {
		super(message);
	}
}
