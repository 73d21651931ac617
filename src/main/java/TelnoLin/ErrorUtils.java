package TelnoLin;

/**
 * Raises the errors of a source: the message pattern's {0}, {1} ... are filled from the
 * arguments, and the source's name is the code.
 */
public final class ErrorUtils {

	private ErrorUtils() {
	}

	public static QueryException create(ErrorSource source, String pattern, Object[] args) {
		return new QueryException(source.name(), StringUtils.format(pattern, true, args));
	}

	public static QueryException create(ErrorSource source, String message) {
		return create(source, message, null);
	}

	public static QueryException createError(ErrorSource source, String pattern, Object[] args) {
		return create(source, pattern, args);
	}

	/**
	 * An error of the source with a numeric code of its own.
	 */
	public static QueryException createError(ErrorSource source, int code, String pattern, Object[] args) {
		return new QueryException(Integer.toString(code), StringUtils.format(pattern, true, args));
	}

	public static QueryException createError(ErrorSource source, String message) {
		return create(source, message, null);
	}

	public static QueryException createException(ErrorSource source, String pattern, Object[] args) {
		return create(source, pattern, args);
	}

	public static QueryException createException(ErrorSource source, String message) {
		return create(source, message, null);
	}

	public static QueryException createException(ErrorFactory error) {
		return ExceptionWrapper.wrap(error);
	}

	public static QueryException createException(Throwable e, ErrorSource source) {
		return wrap(e, source);
	}

	/**
	 * A failure wrapped as an error of the source; an ActionException keeps its code.
	 */
	public static QueryException wrap(Throwable e, ErrorSource source) {
		String code = e instanceof ActionException ? ((ActionException) e).getCode() : source.name();
		return new QueryException(code, StringUtils.getMessage(e), e);
	}

	public static QueryException wrap(ErrorSource source, Throwable e, String pattern, Object[] args) {
		return new QueryException(source.name(), StringUtils.format(pattern, true, args), e);
	}

	public static QueryException wrapError(Throwable e, ErrorSource source) {
		return wrap(e, source);
	}

	/**
	 * The described error, caused by e.
	 */
	public static QueryException wrapException(Throwable e, ErrorFactory error) {
		return ExceptionWrapper.wrap(e, error);
	}

	/**
	 * The code of a failure: an ActionException's own, else the description's, else "".
	 */
	public static String getErrorCode(ErrorFactory error, Throwable e) {
		if (e instanceof ActionException)
			return ((ActionException) e).getCode();
		return error == null ? "" : error.getCode();
	}
}
