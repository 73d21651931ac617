package TelnoLin;

/**
 * The level of a diagnostic message and the Verbosity from which it is logged.
 */
public enum LogLevel {
	ERROR(1), WARNING(1), INFO(2), DEBUG(3);

	private final int verbosity;

	LogLevel(int verbosity) {
		this.verbosity = verbosity;
	}

	public int getVerbosity() {
		return verbosity;
	}
}
