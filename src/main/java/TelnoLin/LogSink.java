package TelnoLin;

/**
 * Where the driver's log lines go: a level (lower is more important) and a category per line.
 */
public interface LogSink {

	int getLevel();

	boolean isEnabled(int level, LogCategory category);

	/**
	 * Logs a message; with arguments, its {0}, {1} ... placeholders are filled in.
	 */
	void log(int level, LogCategory category, String message, Object... args);

	/**
	 * Logs data[start] to data[end - 1] as hex.
	 */
	void logHex(int level, LogCategory category, byte[] data, int start, int end);

	void logException(int level, LogCategory category, Throwable exception);
}
