package TelnoLin;

/**
 * The ErrorSource constants under the name the SQL functions and the provider use.
 */
final class ErrorCategory {
	static final ErrorSource CORE = ErrorSource.CORE;
	static final ErrorSource RSB = ErrorSource.RSB;
	static final ErrorSource SQL = ErrorSource.SQL;
	static final ErrorSource HTTP = ErrorSource.HTTP;
	static final ErrorSource OAUTH = ErrorSource.OAUTH;

	private ErrorCategory() {
	}
}
