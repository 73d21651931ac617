package TelnoLin;

/**
 * Errors of the Parquet reader.
 */
public class ParquetErrors {

	public static ActionException readError(String message) {
		return new ActionException("ParquetFileReader", message);
	}
}
