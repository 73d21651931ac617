package TelnoLin;

/**
 * An error as a MySQL client receives it: the error number, the SQL state and the message.
 */
public class ErrorInfo {

	private final int code;
	private final String sqlState;
	private final String message;

	public ErrorInfo(int code, String sqlState, String message) {
		this.code = code;
		this.sqlState = sqlState;
		this.message = message;
	}

	/**
	 * A failure: an error number of the MySQL range (1000 to 9999) its code gives, else 1105
	 * (unknown error, state HY000).
	 */
	public static ErrorInfo of(Throwable e) {
		String code = e instanceof ActionException ? ((ActionException) e).getCode() : null;
		int number = StringUtils.isInteger(code) ? Integer.parseInt(code.trim()) : 0;
		return new ErrorInfo(number >= 1000 && number <= 9999 ? number : 1105, "HY000", StringUtils.getMessage(e));
	}

	public int getCode() {
		return code;
	}

	public String getSqlState() {
		return sqlState;
	}

	public String getMessage() {
		return message;
	}
}
