package TelnoLin;

/**
 * The driver's general error: a message and the code (or the name of the part) that raised it.
 */
public class ActionException extends Exception {

	private final String code;

	public ActionException(String code, String message) {
		super(message);
		this.code = code;
	}

	public ActionException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * The code given when the error was raised, never null.
	 */
	public String getCode() {
		return code == null ? "" : code;
	}
}
