package EvviLor;

/**
 * The base of the ends a transfer reads from or writes to.
 */
abstract class StreamEndpoint {

	/**
	 * A byte count as an int, Integer.MAX_VALUE when it is larger.
	 */
	static int toIntCount(long count) {
		return count > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) count;
	}
}
