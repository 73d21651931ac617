package TelnoLin;

import java.sql.Types;

/**
 * Maps the engine's type codes to java.sql.Types: a type still unknown (-99) is text. For the
 * MySQL protocol server, it maps java.sql.Types to MySQL's type names and protocol type codes.
 */
public final class TypeMapper {

	private TypeMapper() {
	}

	public static int toSqlType(int type) {
		return type == -99 || type == java.sql.Types.NULL ? java.sql.Types.VARCHAR : type;
	}

	/**
	 * The MySQL protocol's code of a type: 1 TINY ... 253 VAR_STRING; binary and long text values
	 * are 252 (BLOB).
	 */
	public static int toMySqlType(int type) {
		switch (toSqlType(type)) {
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			return 1;
		case Types.SMALLINT:
			return 2;
		case Types.INTEGER:
			return 3;
		case Types.REAL:
			return 4;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 5;
		case Types.BIGINT:
			return 8;
		case Types.DATE:
			return 10;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return 11;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 12;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 246;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return 252;
		default:
			return 253;
		}
	}

	/**
	 * Whether values of the type are bytes rather than text.
	 */
	public static boolean isBinary(int type) {
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}

	/**
	 * MySQL's name of a type with the length and decimals it takes by default: varchar(255),
	 * decimal(10,0), int.
	 */
	public static String typeName(int type, int[] sizes) {
		return columnType(type, 0, 0, 0, Boolean.TRUE);
	}

	/**
	 * MySQL's name of a type as a column definition gives it; with sized set, text and binary
	 * types take their length and decimals their precision and scale: varchar(40), decimal(9,2).
	 */
	public static String columnType(int type, int length, int precision, int scale, Boolean sized) {
		String name;
		switch (toSqlType(type)) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "tinyint(1)";
		case Types.CHAR:
		case Types.NCHAR:
			name = "char";
			break;
		case Types.BINARY:
			name = "binary";
			break;
		case Types.VARBINARY:
			name = "varbinary";
			break;
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "longblob";
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "longtext";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return sized ? "decimal(" + (precision > 0 ? precision : 10) + "," + Math.max(scale, 0) + ")" : "decimal";
		default:
			switch (toMySqlType(type)) {
			case 1: return "tinyint";
			case 2: return "smallint";
			case 3: return "int";
			case 4: return "float";
			case 5: return "double";
			case 8: return "bigint";
			case 10: return "date";
			case 11: return "time";
			case 12: return "datetime";
			default: name = "varchar";
			}
		}
		return sized ? name + "(" + (length > 0 ? length : 255) + ")" : name;
	}
}
