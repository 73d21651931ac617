package TelnoLin;

/**
 * An error that writes itself to a log: its code and message, and those of its causes.
 */
public class LoggableException extends ActionException {

	public LoggableException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}

	public void logTo(AbstractLogger logger, LogCategory category) {
		for (Throwable t = this; t != null; t = t.getCause() == t ? null : t.getCause()) {
			String code = t instanceof ActionException ? ((ActionException) t).getCode() : t.getClass().getName();
			logger.log(1, category, "[" + code + "] " + StringUtils.getMessage(t));
		}
	}
}
