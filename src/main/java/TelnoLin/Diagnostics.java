package TelnoLin;

/**
 * Where the engine reports what it notices while it runs a query: the connection's log.
 */
public class Diagnostics {
	private final Connection connection;

	public Diagnostics(Connection connection) {
		this.connection = connection;
	}

	public void warn(String message, LogLevel level) {
		connection.log(level.getVerbosity(), LogCategory.ROOT.child("Engine"), message);
	}

	/**
	 * Logs a failure that is reported by a result rather than thrown.
	 */
	public static void logError(EngineLogger logger, Exception e) {
		logger.log(1, LogCategory.EXCEPTION, e);
	}
}
