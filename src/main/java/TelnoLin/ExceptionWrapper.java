package TelnoLin;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Turns failures and error descriptions into the QueryException the driver throws. A wrapped
 * exception keeps the code of an ActionException and the message of any exception, and is the
 * cause of the new one.
 */
public final class ExceptionWrapper {

	private ExceptionWrapper() {
	}

	public static QueryException wrap(Throwable e) {
		String code = e instanceof ActionException ? ((ActionException) e).getCode() : "";
		return new QueryException(code, StringUtils.getMessage(e), e);
	}

	public static QueryException wrap(ErrorFactory error) {
		return error.toException(null);
	}

	/**
	 * The described error, caused by e.
	 */
	public static QueryException wrap(Throwable e, ErrorFactory error) {
		return error.toException(e);
	}

	public static QueryException create(ErrorFactory error) {
		return wrap(error);
	}

	public static QueryException createWithCause(Throwable e, ErrorFactory error) {
		return wrap(e, error);
	}

	/**
	 * The described error, marked as an unsupported feature for isUnsupported.
	 */
	public static QueryException createUnsupported(ErrorFactory error) {
		return error.toException(new UnsupportedOperationException(error.getMessage()));
	}

	/**
	 * True when e, or an exception that caused it, reports an unsupported feature.
	 */
	public static boolean isUnsupported(Throwable e) {
		return findCause(e, UnsupportedOperationException.class, SQLFeatureNotSupportedException.class, true) != null;
	}

	/**
	 * The failure with another message.
	 */
	public static QueryException wrapWithMessage(Throwable e, String message) {
		String code = e instanceof ActionException ? ((ActionException) e).getCode() : "";
		return new QueryException(code, message, e);
	}

	/**
	 * The wrapped failure with another code.
	 */
	public static QueryException wrapWithCode(String code, Throwable e) {
		return new QueryException(code, StringUtils.getMessage(e), e);
	}

	/**
	 * The failure of a step whose file was kept, wrapped like any other.
	 */
	public static QueryException wrapRetained(Throwable e) {
		return wrap(e);
	}

	/**
	 * The failure as an ActionException when sending the request again may succeed (HTTP 429 Too
	 * Many Requests or 503 Service Unavailable, as HttpExecutor codes them); null when not.
	 */
	public static ActionException getRetryable(Exception e) {
		return e instanceof ActionException && StringUtils.contains(new String[] { "HTTP429", "HTTP503" }, ((ActionException) e).getCode())
				? (ActionException) e : null;
	}

	/**
	 * The wait in milliseconds that a retryable failure asks for; 0 when it names none, as the
	 * failures of HttpExecutor do.
	 */
	public static int getRetryDelay(ActionException e) {
		return 0;
	}

	public static QueryException fromMessage(String message) {
		return new QueryException("", message);
	}

	/**
	 * The first of e and (when searchCauses is set) its causes that is an instance of either
	 * type; null when there is none.
	 */
	public static Throwable findCause(Throwable e, Class<?> type1, Class<?> type2, boolean searchCauses) {
		for (Throwable t = e; t != null; t = searchCauses && t.getCause() != t ? t.getCause() : null)
			if (type1.isInstance(t) || type2.isInstance(t))
				return t;
		return null;
	}
}
