package TelnoLin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

/**
 * Compares the typed values of rows (java.sql.Types objects) for conditions, sorting and
 * grouping. Numbers compare by value whatever their class; a string compared with a number, a
 * boolean, a date, a time or a timestamp is first read as that type, and compared as text when
 * it can't be. Strings compare case-sensitively.
 */
public class ValueComparator implements java.util.Comparator<Object> {

	/**
	 * a op b for the comparison operators =, <>, >, >=, <, <=; NULL when an operand is NULL.
	 */
	public Boolean compare(Object a, Object b, ComparisonOperator op) {
		return a == null || b == null ? null : Boolean.valueOf(holds(compareValues(a, b), op));
	}

	/**
	 * Whether a value that compares as c with another stands in the relation op to it (IS NOT
	 * NULL holds for any value).
	 */
	static boolean holds(int c, ComparisonOperator op) {
		switch (op) {
		case EQUAL:
			return c == 0;
		case NOT_EQUAL:
			return c != 0;
		case BIGGER:
			return c > 0;
		case BIGGER_EQUAL:
			return c >= 0;
		case SMALLER:
			return c < 0;
		case SMALLER_EQUAL:
			return c <= 0;
		case IS_NOT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Orders two values, NULL first; the columns that key a ConstraintMap by table and name.
	 */
	@Override
	public int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof ConstraintOperand && b instanceof ConstraintOperand)
			return ((ConstraintOperand) a).compareContext((ConstraintOperand) b);
		return compareValues(a, b);
	}

	/**
	 * Orders two non-null values.
	 */
	public static int compareValues(Object a, Object b) {
		if (a instanceof java.util.List && b instanceof java.util.List) { // rows of values, value by value
			java.util.List<?> x = (java.util.List<?>) a, y = (java.util.List<?>) b;
			for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
				int c = new ValueComparator().compare(x.get(i), y.get(i));
				if (c != 0)
					return c;
			}
			return Integer.compare(x.size(), y.size());
		}
		if (a instanceof String && !(b instanceof String)) {
			Object converted = convert((String) a, b);
			return converted == null ? ((String) a).compareTo(toText(b)) : compareValues(converted, b);
		}
		if (b instanceof String && !(a instanceof String)) {
			Object converted = convert((String) b, a);
			return converted == null ? toText(a).compareTo((String) b) : compareValues(a, converted);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			Boolean x = toBoolean(a), y = toBoolean(b);
			if (x != null && y != null)
				return x.compareTo(y);
		} else if (a instanceof Number && b instanceof Number) {
			BigDecimal x = toDecimal((Number) a), y = toDecimal((Number) b);
			return x != null && y != null ? x.compareTo(y)
					: Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		} else if (a instanceof Timestamp && b instanceof Timestamp) {
			return ((Timestamp) a).compareTo((Timestamp) b);
		} else if (a instanceof java.util.Date && b instanceof java.util.Date) {
			return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
		} else if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.compare((byte[]) a, (byte[]) b);
		}
		return toText(a).compareTo(toText(b));
	}

	/**
	 * Reads s as a value of like's type; null when it isn't one.
	 */
	private static Object convert(String s, Object like) {
		String t = s.trim();
		try {
			if (like instanceof Number)
				return new BigDecimal(t);
			if (like instanceof Boolean)
				return toBoolean(t);
			if (like instanceof Time)
				return Time.valueOf(t);
			if (like instanceof java.sql.Date)
				return java.sql.Date.valueOf(t.length() > 10 ? t.substring(0, 10) : t);
			if (like instanceof java.util.Date) {
				t = t.replace('T', ' ');
				return t.length() <= 10 ? new Timestamp(java.sql.Date.valueOf(t).getTime()) : Timestamp.valueOf(t);
			}
		} catch (IllegalArgumentException e) {
			// not a value of that type: compared as text
		}
		return null;
	}

	/**
	 * The exact value of a finite number, null for NaN and infinities.
	 */
	static BigDecimal toDecimal(Number n) {
		if (n instanceof BigDecimal)
			return (BigDecimal) n;
		if (n instanceof BigInteger)
			return new BigDecimal((BigInteger) n);
		if (n instanceof Double || n instanceof Float) {
			double d = n.doubleValue();
			return Double.isNaN(d) || Double.isInfinite(d) ? null : new BigDecimal(n.toString());
		}
		return BigDecimal.valueOf(n.longValue());
	}

	/**
	 * TRUE, FALSE or NULL from a boolean, a number (non-zero is TRUE) or the text true/false/1/0.
	 */
	static Boolean toBoolean(Object v) {
		if (v == null || v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return Boolean.valueOf(((Number) v).doubleValue() != 0);
		String s = v.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equals("1"))
			return Boolean.TRUE;
		if (s.equalsIgnoreCase("false") || s.equals("0"))
			return Boolean.FALSE;
		return null;
	}

	static String toText(Object v) {
		return v instanceof byte[] ? java.util.HexFormat.of().formatHex((byte[]) v) : String.valueOf(v);
	}

	/**
	 * A key that is equal for equal values: numbers of any class, and byte arrays by content.
	 */
	static Object groupKey(Object v) {
		if (v instanceof Number) {
			BigDecimal d = toDecimal((Number) v);
			return d == null ? v : d.stripTrailingZeros();
		}
		return v instanceof byte[] ? java.nio.ByteBuffer.wrap((byte[]) v) : v;
	}

	/**
	 * The java.sql.Types code of a value's class; VARCHAR for NULL and for other classes.
	 */
	static int sqlTypeOf(Object v) {
		if (v instanceof Integer)
			return Types.INTEGER;
		if (v instanceof Long)
			return Types.BIGINT;
		if (v instanceof Short)
			return Types.SMALLINT;
		if (v instanceof Byte)
			return Types.TINYINT;
		if (v instanceof Double)
			return Types.DOUBLE;
		if (v instanceof Float)
			return Types.REAL;
		if (v instanceof BigDecimal)
			return Types.DECIMAL;
		if (v instanceof Boolean)
			return Types.BOOLEAN;
		if (v instanceof java.sql.Date)
			return Types.DATE;
		if (v instanceof Time)
			return Types.TIME;
		if (v instanceof Timestamp)
			return Types.TIMESTAMP;
		if (v instanceof byte[])
			return Types.VARBINARY;
		return Types.VARCHAR;
	}
}
