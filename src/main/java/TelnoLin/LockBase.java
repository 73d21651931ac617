package TelnoLin;

/**
 * A lock taken with acquire (waiting up to timeout ms, 0 for no limit) and given back with release.
 */
abstract class LockBase {

	public abstract void acquire(int timeout) throws Exception;

	public abstract void release() throws Exception;
}
