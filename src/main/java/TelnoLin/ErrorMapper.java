package TelnoLin;

import java.io.EOFException;
import java.io.FileNotFoundException;

/**
 * Maps a failure of reading a Parquet file to the error the driver reports.
 */
public class ErrorMapper {

	/**
	 * An ActionException in the cause chain is reported as it is; a missing file, or one that ends
	 * early, becomes a read error. Null for any other failure.
	 */
	public static ActionException translate(Exception e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof ActionException) {
				return (ActionException) cause;
			} else if (cause instanceof FileNotFoundException) {
				return ParquetErrors.readError("The parquet file could not be opened: " + cause.getMessage());
			} else if (cause instanceof EOFException) {
				return ParquetErrors.readError("Error reading parquet file, file content malformed. Please check the file.");
			}
		}
		return null;
	}
}
