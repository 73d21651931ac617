package TelnoLin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

/**
 * Converts values. An implementation converts a value its own way (convert with the target);
 * every converter also converts a value to a java.sql.Types type (CAST, the type of a CASE), with
 * its own way used for binary values made text.
 */
public interface ValueConverter {

	Object convert(Object value, TypeInfo target) throws Exception;

	/**
	 * The value as a value of the type (DECIMAL at the scale, rounded half up, or at its own for a
	 * scale of -1); NULL stays NULL.
	 * Whole numbers take a number's whole part; text is read as a value of the type.
	 */
	default Object convert(Object value, int sqlType, int scale, RowMetadata metadata) throws Exception {
		if (value == null)
			return null;
		try {
			switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
				return value instanceof byte[] ? convert(value, new TypeInfo(sqlType, 0, 0, 0)) : asString(value, null);
			case Types.BOOLEAN:
			case Types.BIT: {
				Boolean b = ValueComparator.toBoolean(value);
				if (b == null)
					break;
				return b;
			}
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Integer.valueOf(decimal(value).setScale(0, RoundingMode.DOWN).intValueExact());
			case Types.BIGINT:
				return Long.valueOf(decimal(value).setScale(0, RoundingMode.DOWN).longValueExact());
			case Types.DECIMAL:
			case Types.NUMERIC:
				return scale < 0 ? decimal(value) : decimal(value).setScale(scale, RoundingMode.HALF_UP);
			case Types.REAL:
				return Float.valueOf(value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim()));
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim()));
			case Types.DATE:
				return value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime())
						: java.sql.Date.valueOf(value.toString().trim().substring(0, Math.min(10, value.toString().trim().length())));
			case Types.TIME:
				return value instanceof java.util.Date ? new Time(((java.util.Date) value).getTime())
						: Time.valueOf(value.toString().trim());
			case Types.TIMESTAMP: {
				if (value instanceof java.util.Date)
					return new Timestamp(((java.util.Date) value).getTime());
				String t = value.toString().trim().replace('T', ' ');
				return t.length() <= 10 ? new Timestamp(java.sql.Date.valueOf(t).getTime()) : Timestamp.valueOf(t);
			}
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return value instanceof byte[] ? value : value.toString().getBytes(StandardCharsets.UTF_8);
			case 66647: // guid
				return UUID.fromString(value.toString().trim()).toString();
			default:
				return value;
			}
		} catch (RuntimeException e) {
			// not a value of the type
		}
		throw ErrorUtils.create(ErrorSource.SQL, "The value '{0}' can't be converted to {1}.",
				new Object[] { asString(value, null), TypeUtil.typeNameOf(sqlType) });
	}

	/**
	 * The value as text, null for NULL.
	 */
	default String format(Object value) {
		return asString(value, null);
	}

	/**
	 * An empty (NULL) cell of the type of the metadata's column at index, as a join takes the
	 * types its keys are compared in.
	 */
	static Cell createCell(int index, RowMetadata metadata) {
		return new ValueCell(null, metadata.getColumns()[index].getDataType(), metadata.getComparator());
	}

	/**
	 * The cell's value as a value of the type (a decimal keeps its own scale), in a new cell; a
	 * value that is none of the type (text that is no number ...) stays as it is, equal to none.
	 */
	static Cell convert(Cell cell, int sqlType, int scale, RowMetadata metadata) {
		ValueConverter converter = (value, target) -> value;
		boolean decimal = sqlType == java.sql.Types.DECIMAL || sqlType == java.sql.Types.NUMERIC;
		try {
			return new ValueCell(converter.convert(cell.getValue(), sqlType, decimal ? -1 : scale, metadata), sqlType, metadata.getComparator());
		} catch (Exception e) {
			return cell;
		}
	}

	/**
	 * The functions a dialect may compare values of a type through: key, for GUID keys.
	 */
	enum functions {
		key(66647);

		private final int type;

		functions(int type) {
			this.type = type;
		}

		/**
		 * The java.sql.Types code of the values the function takes.
		 */
		public int id() {
			return type;
		}
	}

	/**
	 * The value as text (binary values in hexadecimal), def for NULL.
	 */
	static String asString(Object value, String def) {
		if (value == null)
			return def;
		return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : ValueComparator.toText(value);
	}

	private static BigDecimal decimal(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		return value instanceof Number ? ValueComparator.toDecimal((Number) value) : new BigDecimal(value.toString().trim());
	}
}
