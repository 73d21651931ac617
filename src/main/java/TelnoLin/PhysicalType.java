package TelnoLin;

/**
 * Parquet physical (storage) types, in the order of their Thrift codes 0 to 7. NONE stands for a
 * group node, which has no physical type.
 */
public enum PhysicalType {
	BOOLEAN, INT32, INT64, INT96, FLOAT, DOUBLE, BYTE_ARRAY, FIXED_LEN_BYTE_ARRAY, NONE;

	/**
	 * Any code outside 0 to 7 gives NONE.
	 */
	static PhysicalType of(int code) {
		return code >= 0 && code < NONE.ordinal() ? values()[code] : NONE;
	}
}
