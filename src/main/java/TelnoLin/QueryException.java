package TelnoLin;

/**
 * An ActionException raised while a query, a script or an operation runs.
 */
public class QueryException extends XcoreException {

	public QueryException(String code, String message) {
		super(code, message);
	}

	public QueryException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
