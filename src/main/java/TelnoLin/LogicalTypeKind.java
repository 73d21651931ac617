package TelnoLin;

/**
 * Kinds of Parquet logical types. id is the field id in the Thrift LogicalType union; INTERVAL and
 * MAP_KEY_VALUE exist only as converted types and have none.
 */
public enum LogicalTypeKind {
	STRING(1), MAP(2), LIST(3), ENUM(4), DECIMAL(5), DATE(6), TIME(7), TIMESTAMP(8), INTEGER(10),
	UNKNOWN(11), JSON(12), BSON(13), UUID(14), FLOAT16(15), INTERVAL(0), MAP_KEY_VALUE(0);

	final short id;

	LogicalTypeKind(int id) {
		this.id = (short) id;
	}

	/**
	 * Null for an id this reader does not know.
	 */
	static LogicalTypeKind byId(short id) {
		for (LogicalTypeKind kind : values()) {
			if (kind.id == id && id != 0) {
				return kind;
			}
		}
		return null;
	}
}
