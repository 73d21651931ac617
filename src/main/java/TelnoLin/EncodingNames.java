package TelnoLin;

/**
 * Names of the Parquet value and level encodings by their Thrift code. Code 1 (the retired
 * GROUP_VAR_INT) has no name.
 */
public class EncodingNames {
	private static final String[] NAMES = {"PLAIN", null, "PLAIN_DICTIONARY", "RLE", "BIT_PACKED",
		"DELTA_BINARY_PACKED", "DELTA_LENGTH_BYTE_ARRAY", "DELTA_BYTE_ARRAY", "RLE_DICTIONARY",
		"BYTE_STREAM_SPLIT"};

	/**
	 * Null for an unknown code.
	 */
	public static String nameOf(int code) {
		return code >= 0 && code < NAMES.length ? NAMES[code] : null;
	}

	/**
	 * -1 for an unknown name.
	 */
	public static int codeOf(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i] != null && NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
