package TelnoLin;

import java.sql.Types;

/**
 * A column as MySQL's protocol describes it (PacketFactory.fieldPacket): its table and name as
 * the query gives them and as stored, character set number (63 for binary), length, protocol type
 * code, flags and decimals.
 */
public class FieldDefinition {

	public static final int NOT_NULL = 1, PRIMARY_KEY = 2, UNSIGNED = 32, BINARY = 128, AUTO_INCREMENT = 512;

	private final String table;
	private final String name;
	private final int charsetNumber;
	private final int length;
	private final int type;
	private final int flags;
	private final int decimals;

	public FieldDefinition(String table, String name, int charsetNumber, int length, int type, int flags, int decimals) {
		this.table = table;
		this.name = name;
		this.charsetNumber = charsetNumber;
		this.length = length;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
	}

	/**
	 * The definition of a result column, text in the session's character set; the column's flags
	 * add to those its nullability, key and type give.
	 */
	public static FieldDefinition of(ColumnInfo c, int charsetNumber) {
		int sqlType = c.getDataType();
		boolean binary = TypeMapper.isBinary(sqlType);
		int flags = c.getFlags() | (c.isNullable() ? 0 : NOT_NULL) | (c.isKey() ? PRIMARY_KEY : 0)
				| (c.isAutoIncrement() ? AUTO_INCREMENT : 0) | (binary ? BINARY : 0);
		int decimals = sqlType == Types.DECIMAL || sqlType == Types.NUMERIC ? Math.max(c.getScale(), 0)
				: TypeMapper.toMySqlType(sqlType) == 4 || TypeMapper.toMySqlType(sqlType) == 5 ? 31 : 0;
		int length = Math.max(c.getDisplaySize(), c.getLength());
		return new FieldDefinition(c.getTableName(), c.getName(), binary ? 63 : charsetNumber, length > 0 ? length : 255,
				TypeMapper.toMySqlType(sqlType), flags, decimals);
	}

	public String getTable() {
		return table;
	}

	public String getOriginalTable() {
		return table;
	}

	public String getName() {
		return name;
	}

	public String getOriginalName() {
		return name;
	}

	public int getCharsetNumber() {
		return charsetNumber;
	}

	public int getLength() {
		return length;
	}

	public int getType() {
		return type;
	}

	public int getFlags() {
		return flags;
	}

	public int getDecimals() {
		return decimals;
	}
}
