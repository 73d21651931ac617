package TelnoLin;

/**
 * The ErrorSource constants under the name the codecs use.
 */
final class ErrorDomain {
	static final ErrorSource CORE = ErrorSource.CORE;

	private ErrorDomain() {
	}
}
