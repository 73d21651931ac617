package TelnoLin;

/**
 * A failure of a storage provider's file operation, with the provider's numeric error code.
 */
public class WriteErrorException extends ActionException {

	private final int errorCode;

	public WriteErrorException(int errorCode, String message) {
		super(String.valueOf(errorCode), message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
