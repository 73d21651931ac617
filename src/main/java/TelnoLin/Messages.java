package TelnoLin;

/**
 * Formats messages and raises errors from message patterns.
 */
public final class Messages {

	private Messages() {
	}

	public static String format(String pattern, Object... args) {
		return StringUtils.format(pattern, true, args);
	}

	/**
	 * The error with the formatted message.
	 */
	public static QueryException createError(String pattern, Object... args) {
		return new QueryException("", format(pattern, args));
	}

	/**
	 * The error with a message.
	 */
	public static QueryException create(String message) {
		return new QueryException("", message);
	}

	/**
	 * An error in the connection's settings.
	 */
	public static QueryException configurationError(String pattern, Object... args) {
		return new QueryException("Configuration", format(pattern, args));
	}

	/**
	 * An operation that can't be done in the state found.
	 */
	public static QueryException operationError(String pattern, Object... args) {
		return new QueryException("Operation", format(pattern, args));
	}
}
