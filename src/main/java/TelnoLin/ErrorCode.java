package TelnoLin;

/**
 * The ErrorSource constants under the name SlotPool uses.
 */
final class ErrorCode {
	static final ErrorSource RSB = ErrorSource.RSB;

	private ErrorCode() {
	}
}
