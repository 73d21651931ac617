package TelnoLin;

/**
 * An ActionException of the engine core; QueryException is the one the core raises.
 */
public class XcoreException extends ActionException {

	public XcoreException(String code, String message) {
		super(code, message);
	}

	public XcoreException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
