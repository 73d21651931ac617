package TelnoLin;

/**
 * Parquet converted types (the annotations older than LogicalType), in the order of their Thrift
 * codes 0 to 21. NONE stands for a column without one.
 */
public enum ConvertedType {
	UTF8, MAP, MAP_KEY_VALUE, LIST, ENUM, DECIMAL, DATE, TIME_MILLIS, TIME_MICROS, TIMESTAMP_MILLIS,
	TIMESTAMP_MICROS, UINT_8, UINT_16, UINT_32, UINT_64, INT_8, INT_16, INT_32, INT_64, JSON, BSON,
	INTERVAL, NONE;

	/**
	 * Any code outside 0 to 21 gives NONE.
	 */
	static ConvertedType of(int code) {
		return code >= 0 && code < NONE.ordinal() ? values()[code] : NONE;
	}
}
