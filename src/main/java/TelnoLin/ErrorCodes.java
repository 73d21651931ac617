package TelnoLin;

/**
 * The log categories the driver's parts write their messages and failures under, and the error
 * source of script errors.
 */
public final class ErrorCodes {

	public static final ErrorSource RSB = ErrorSource.RSB;

	public static final LogCategory GENERAL = LogCategory.ROOT.child("General");
	public static final LogCategory SCHEMA_CACHE = LogCategory.ROOT.child("SchemaCache");
	public static final LogCategory FILE_TRANSFER = LogCategory.ROOT.child("FileTransfer");
	public static final LogCategory PROCESSING = LogCategory.ROOT.child("Processing");
	public static final LogCategory EXCEPTION = LogCategory.EXCEPTION;
	public static final LogCategory GENERAL_ERROR = LogCategory.EXCEPTION;
	public static final LogCategory FILE_OPERATION_FAILED = LogCategory.EXCEPTION;
	public static final LogCategory CANCEL_FAILED = LogCategory.EXCEPTION;
	public static final LogCategory CLOSE_FAILED = LogCategory.EXCEPTION;
	public static final LogCategory ACTION_FAILED = LogCategory.EXCEPTION;

	private ErrorCodes() {
	}

	/**
	 * The names of the known categories, which a log filter's DEFAULT stands for.
	 */
	public static String[] getDefaultNames() {
		return new String[] { LogCategory.MESSAGE.getName(), LogCategory.EXCEPTION.getName(), GENERAL.getName(),
				SCHEMA_CACHE.getName(), FILE_TRANSFER.getName(), PROCESSING.getName(), "Engine", "Script" };
	}
}
