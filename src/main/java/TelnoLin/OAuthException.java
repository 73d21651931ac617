package TelnoLin;

/**
 * The error of the security and stream toolkit: a numeric code and a message. Unchecked, so the
 * stream and key classes throw it without declaring it.
 */
public class OAuthException extends RuntimeException {

	private final int code;

	public OAuthException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The text that reports an exception: its message, or its class name when it has none.
	 */
	public static String describe(Throwable e) {
		String message = e.getMessage();
		return message == null || message.length() == 0 ? e.getClass().getName() : message;
	}
}
