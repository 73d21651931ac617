package TelnoLin;

/**
 * A lock that couldn't be taken.
 */
public class LockException extends ActionException {

	public LockException(String message) {
		super(ErrorSource.CORE.name(), message);
	}
}
