/*
 * A read-only JDBC cursor over the rows of a ResultSetData, which it reads but never changes.
 * Every getter goes through value, which checks the cursor and the column, records whether the
 * value was NULL for wasNull, and cuts text and bytes to the statement's maximum field size; get
 * and num then turn that value into the class asked for with the static convert. All scrolling
 * goes through absolute, and maxRows hides rows past the statement's maximum. Until attach links a
 * statement, there is no field or row limit, and the type is forward only. Metadata and its column
 * index are built on first use.
 */
package EvviLor;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Map;

/**
 * A read-only JDBC ResultSet: a cursor over the rows of a ResultSetData. The getters convert between the row
 * value types (String, Integer, Long, Double, Float, Boolean, BigDecimal, Date, Time, Timestamp,
 * byte[]) as JDBC describes; scrolling works when the statement asked for a scrollable type.
 */
public class ResultSetBase implements ResultSet {
	/**
	 * The rows and columns of the result; close also closes them.
	 */
	protected final ResultSetData data;
	protected final ConnectionBase connection;
	/**
	 * Null until attach. After that it supplies the max field size, the max rows, the result set
	 * type and the close-on-completion flag.
	 */
	private StatementBase statement;
	/**
	 * Built by getMetaData on first use and kept, so findColumn reuses its ColumnIndex.
	 */
	private ResultSetMetaDataBase metaData;
	/**
	 * Zero-based index of the current row: -1 is before the first row, and maxRows() is after the
	 * last one.
	 */
	private int row = -1;
	/**
	 * lastNull is set by every call to value, so wasNull reports on the most recent read, whatever
	 * getter made it.
	 */
	private boolean closed, lastNull;
	/**
	 * The direction and size are recorded and returned by their getters; cursor movement here
	 * behaves the same whatever they hold.
	 */
	private int fetchDirection = FETCH_FORWARD, fetchSize;

	/**
	 * Takes the data and connection as given; statement stays null until attach is called.
	 */
	public ResultSetBase(ResultSetData data, ConnectionBase connection) throws SQLException {
		this.data = data;
		this.connection = connection;
	}

	/**
	 * Package-private, so the statement that made this result links itself here; without it
	 * getType gives TYPE_FORWARD_ONLY and absolute refuses to move.
	 */
	void attach(StatementBase statement) {
		this.statement = statement;
	}

	/**
	 * Called first by every reading or moving method, so a closed result fails with one message
	 * whatever the operation.
	 */
	private void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed.");
	}

	/**
	 * The single place row values are read. The cursor must be on a row and the column must be
	 * 1-based within the column count; otherwise it throws rather than return null.
	 */
	protected Object value(int column) throws SQLException {
		checkOpen();
		if (row < 0 || row >= data.size())
			throw new SQLException("The cursor is not on a row.");
		if (column < 1 || column > data.getColumns().length)
			throw new SQLException("Column index " + column + " is out of range.");
		Object v = data.row(row)[column - 1];
		// Set from the stored value before any cutting, so a value that is cut is still reported
		// as not NULL.
		lastNull = v == null;
		// A max of 0 means no limit. With a max of 5, the text "abcdefgh" comes back as "abcde",
		// and a byte array of 8 comes back as a new array of its first 5 bytes.
		int max = statement == null ? 0 : statement.getMaxFieldSize();
		if (max > 0 && v instanceof String && ((String) v).length() > max)
			return ((String) v).substring(0, max);
		return max > 0 && v instanceof byte[] && ((byte[]) v).length > max ? java.util.Arrays.copyOf((byte[]) v, max) : v;
	}

	/**
	 * The number of rows the cursor may visit. With a max of 10 over 25 rows this is 10; with a
	 * max of 0 it is all 25.
	 */
	private int maxRows() throws SQLException {
		int max = statement == null ? 0 : statement.getMaxRows();
		return max > 0 ? Math.min(max, data.size()) : data.size();
	}

	// ---- conversions between the row value types, shared with the statements

	static SQLException cannotConvert(Object v, Class<?> to) {
		// v must not be null, since its class name goes into the message; 22018 is the SQLState
		// for an invalid character value for a cast.
		return new SQLException("Cannot convert the value '" + v + "' of type " + v.getClass().getSimpleName()
				+ " to " + to.getSimpleName() + ".", "22018");
	}

	/** The Java class of a java.sql.Types code, as getObject returns it. */
	public static Class<?> classOf(int sqlType) {
		// TINYINT and SMALLINT map to Integer, not Byte or Short. Any code not listed, including
		// character types and unknown codes, maps to String.
		switch (sqlType) {
			case Types.BIT: case Types.BOOLEAN: return Boolean.class;
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.class;
			case Types.BIGINT: return Long.class;
			case Types.REAL: return Float.class;
			case Types.FLOAT: case Types.DOUBLE: return Double.class;
			case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class;
			case Types.DATE: return Date.class;
			case Types.TIME: return Time.class;
			case Types.TIMESTAMP: return Timestamp.class;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return byte[].class;
			default: return String.class;
		}
	}

	/** Converts a row value (never null) to the class a getter or setObject asks for. */
	static Object convert(Object v, Class<?> to) throws SQLException {
		// A value already of the target class comes back unchanged, so a Timestamp asked for as a
		// Timestamp skips all parsing below.
		if (to.isInstance(v))
			return v;
		try {
			if (to == String.class) {
				// Bytes become upper-case hex, two digits each: the bytes 0x0A and 0xFF give
				// "0AFF".
				if (v instanceof byte[]) {
					StringBuilder sb = new StringBuilder();
					for (byte b : (byte[]) v)
						sb.append(String.format("%02X", b));
					return sb.toString();
				}
				// toPlainString keeps the text free of an exponent: a BigDecimal of 1E+3 gives
				// "1000", not "1E+3".
				return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
			}
			if (to == Boolean.class) {
				// Any non-zero number is true: 0.5 gives true and 0 gives false.
				if (v instanceof Number)
					return ((Number) v).doubleValue() != 0;
				// Only true, false, 1 and 0 are accepted, ignoring case and surrounding spaces;
				// text such as "yes" fails with 22018.
				String s = v.toString().trim();
				if (s.equalsIgnoreCase("true") || s.equals("1"))
					return true;
				if (s.equalsIgnoreCase("false") || s.equals("0"))
					return false;
				throw cannotConvert(v, to);
			}
			if (Number.class.isAssignableFrom(to)) {
				// A Boolean counts as 1 or 0, and text is trimmed and parsed as a BigDecimal. Text
				// that does not parse throws NumberFormatException, which the catch below turns
				// into 22018.
				Number n = v instanceof Boolean ? ((Boolean) v ? 1 : 0)
						: v instanceof String ? new BigDecimal(((String) v).trim()) : v instanceof Number ? (Number) v : null;
				if (n == null) throw cannotConvert(v, to);
				// Double and Float targets are taken straight from the number without going
				// through BigDecimal.
				if (to == Double.class) return n.doubleValue();
				if (to == Float.class) return n.floatValue();
				// Doubles and floats go through BigDecimal.valueOf(double), and other numbers
				// through longValue. Integral targets then drop any fraction: the Double 3.9 read
				// as an Integer gives 3, and the text "12.7" read as a Long gives 12. A value too
				// large for the target keeps only its low-order bits, as BigDecimal.intValue does.
				// NaN or infinity makes valueOf throw and ends in 22018.
				BigDecimal d = n instanceof BigDecimal ? (BigDecimal) n : n instanceof Double || n instanceof Float
						? BigDecimal.valueOf(n.doubleValue()) : BigDecimal.valueOf(n.longValue());
				if (to == BigDecimal.class) return d;
				if (to == Long.class) return d.longValue();
				if (to == Integer.class) return d.intValue();
				if (to == Short.class) return d.shortValue();
				if (to == Byte.class) return d.byteValue();
			}
			// Any java.util.Date, including java.sql.Date and Time, keeps its milliseconds; a
			// Number is taken as epoch milliseconds. For text, every 'T' becomes a space, and a
			// ten-character text holding only a date gets the time 00:00:00 added before parsing.
			if (to == Timestamp.class) {
				if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
				if (v instanceof LocalDateTime) return Timestamp.valueOf((LocalDateTime) v);
				if (v instanceof Number) return new Timestamp(((Number) v).longValue());
				String s = v.toString().trim().replace('T', ' ');
				return s.length() == 10 ? Timestamp.valueOf(s + " 00:00:00") : Timestamp.valueOf(s);
			}
			if (to == Date.class) {
				// A Timestamp keeps only its local date fields, and ten-character text is parsed
				// as a date. Anything else is first made a Timestamp with the rules above.
				if (v instanceof Timestamp) return Date.valueOf(((Timestamp) v).toLocalDateTime().toLocalDate());
				if (v instanceof LocalDate) return Date.valueOf((LocalDate) v);
				if (v instanceof String && ((String) v).trim().length() == 10) return Date.valueOf(((String) v).trim());
				return Date.valueOf(((Timestamp) convert(v, Timestamp.class)).toLocalDateTime().toLocalDate());
			}
			if (to == Time.class) {
				if (v instanceof LocalTime) return Time.valueOf((LocalTime) v);
				// Eight-character text is parsed as hh:mm:ss; other values take the time-of-day
				// fields of their Timestamp conversion.
				if (v instanceof String && ((String) v).trim().length() == 8) return Time.valueOf(((String) v).trim());
				return Time.valueOf(((Timestamp) convert(v, Timestamp.class)).toLocalDateTime().toLocalTime());
			}
			// The java.time targets reuse the java.sql conversions, so they accept the same inputs
			// and fail the same way.
			if (to == LocalDate.class) return ((Date) convert(v, Date.class)).toLocalDate();
			if (to == LocalTime.class) return ((Time) convert(v, Time.class)).toLocalTime();
			if (to == LocalDateTime.class) return ((Timestamp) convert(v, Timestamp.class)).toLocalDateTime();
			// Text becomes its UTF-8 bytes, while bytes read as text become hex. A byte array read
			// as a String and converted back therefore does not give the same bytes.
			if (to == byte[].class && v instanceof String) return ((String) v).getBytes(StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | ArithmeticException e) {
			throw cannotConvert(v, to);
		}
		// Reached by any pairing not handled above, such as a Date asked for as a Boolean, or a
		// Number target class not listed, such as BigInteger.
		throw cannotConvert(v, to);
	}

	/** Reads a date-time value whose fields are local time as the same fields in the calendar's zone. */
	static Timestamp fromZone(Timestamp ts, Calendar cal) {
		// The fields of ts are read as wall-clock time in the calendar's zone. Fields of 12:00
		// with a zone of UTC+2 give the instant 10:00 UTC. A null timestamp or calendar returns ts
		// unchanged.
		if (ts == null || cal == null)
			return ts;
		Timestamp r = Timestamp.from(ts.toLocalDateTime().atZone(cal.getTimeZone().toZoneId()).toInstant());
		// The nanoseconds are copied from the input, so precision below a millisecond survives the
		// zone shift.
		r.setNanos(ts.getNanos());
		return r;
	}

	/** The reverse of fromZone: the fields that the instant has in the calendar's zone. */
	static Timestamp toZone(java.util.Date d, Calendar cal) {
		if (d == null || cal == null)
			return d == null ? null : new Timestamp(d.getTime());
		// Gives the wall-clock fields the instant has in the calendar's zone: 10:00 UTC in a zone
		// of UTC+2 gives fields of 12:00. A null calendar copies the milliseconds as they are.
		Timestamp r = Timestamp.valueOf(LocalDateTime.ofInstant(Instant.ofEpochMilli(d.getTime()), cal.getTimeZone().toZoneId()));
		if (d instanceof Timestamp)
			r.setNanos(((Timestamp) d).getNanos());
		return r;
	}

	/**
	 * SQL NULL stays null and is never passed to convert, which needs a non-null value.
	 */
	private <T> T get(int column, Class<T> to) throws SQLException {
		Object v = value(column);
		return v == null ? null : to.cast(convert(v, to));
	}

	/**
	 * Primitive getters turn SQL NULL into 0, as JDBC asks; callers tell a real 0 from NULL with
	 * wasNull.
	 */
	private Number num(int column, Class<? extends Number> to) throws SQLException {
		Number n = get(column, to);
		return n == null ? 0 : n;
	}

	// ---- cursor

	public boolean next() throws SQLException {
		// row stops at maxRows(), so calls after the end keep returning false. With 3 rows, row
		// goes -1, 0, 1, 2 (each true), then 3 (false), and stays at 3.
		checkOpen();
		if (row < maxRows())
			row++;
		return row < maxRows();
	}

	/**
	 * A second close does nothing, so the data and statement are closed once. The statement closes
	 * itself only when closeOnCompletion was asked for.
	 */
	public void close() throws SQLException {
		if (closed)
			return;
		closed = true;
		data.close();
		if (statement != null && statement.isCloseOnCompletion())
			statement.close();
	}

	public boolean isClosed() { return closed; }
	public boolean wasNull() throws SQLException { return lastNull; }
	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		// Matching ignores case, and the first of equal names wins. An index of 0 means no match
		// and throws with SQLState 42S22. The cast expects the connection to return a
		// ResultSetMetaDataBase.
		int i = ((ResultSetMetaDataBase) getMetaData()).found.find(columnLabel);
		if (i == 0)
			throw new SQLException("Column '" + columnLabel + "' not found.", "42S22");
		return i;
	}
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// Built once from the data's columns; later calls return the same object.
		if (metaData == null)
			metaData = connection.newResultSetMetaData(data.getColumns(), new ColumnIndex(data.getColumns()));
		return metaData;
	}
	public Statement getStatement() throws SQLException { return statement; }
	/** null: the engine reports no warnings. */
	public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
	public void clearWarnings() throws SQLException { checkOpen(); }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("Named cursors are not supported."); }

	/**
	 * Without an attached statement the type is forward only, so absolute and every method built
	 * on it throw.
	 */
	public int getType() throws SQLException { return statement == null ? TYPE_FORWARD_ONLY : statement.getResultSetType(); }
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	/**
	 * Holdability comes from the connection, not the statement.
	 */
	public int getHoldability() throws SQLException { return connection.getHoldability(); }
	public void setFetchDirection(int direction) throws SQLException {
		// Only FETCH_FORWARD is allowed on a forward-only result; a scrollable result accepts any
		// value.
		if (direction != FETCH_FORWARD && getType() == TYPE_FORWARD_ONLY)
			throw new SQLException("The result set is forward only.");
		fetchDirection = direction;
	}
	public int getFetchDirection() throws SQLException { return fetchDirection; }
	/**
	 * 0 is allowed and stored like any other non-negative size.
	 */
	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0)
			throw new SQLException("The fetch size can't be negative.");
		fetchSize = rows;
	}
	public int getFetchSize() throws SQLException { return fetchSize; }

	/**
	 * On an empty result all four position tests are false and getRow is 0, because each needs at
	 * least one visible row.
	 */
	public boolean isBeforeFirst() throws SQLException { checkOpen(); return row < 0 && maxRows() > 0; }
	public boolean isAfterLast() throws SQLException { checkOpen(); return row >= maxRows() && maxRows() > 0; }
	public boolean isFirst() throws SQLException { checkOpen(); return row == 0 && maxRows() > 0; }
	public boolean isLast() throws SQLException { checkOpen(); return row >= 0 && row == maxRows() - 1; }
	public int getRow() throws SQLException { checkOpen(); return row >= 0 && row < maxRows() ? row + 1 : 0; }

	/**
	 * r counts from 1, and a negative r counts from the end. With 5 rows, r=2 gives row 1, r=9
	 * gives 5 (after last), r=-1 gives 4, r=-7 gives -1 (before first), and r=0 gives -1. The
	 * result tells whether the cursor is on a row.
	 */
	public boolean absolute(int r) throws SQLException {
		checkOpen();
		if (getType() == TYPE_FORWARD_ONLY)
			throw new SQLException("The result set is forward only.");
		int n = maxRows();
		row = r > 0 ? Math.min(r - 1, n) : r < 0 ? Math.max(n + r, -1) : -1;
		return row >= 0 && row < n;
	}
	/**
	 * Has no checks of its own; absolute does the closed and forward-only checks, so previous and
	 * any relative move throw on a forward-only result. From row 2 of 5, rows=-5 goes before first
	 * and rows=10 goes after last.
	 */
	public boolean relative(int rows) throws SQLException {
		int target = row + rows;
		if (target < 0)
			return absolute(0);
		return target >= maxRows() ? absolute(maxRows() + 1) : absolute(target + 1);
	}
	/**
	 * beforeFirst, afterLast, first, last and previous all move through absolute and so share its
	 * position rules and checks.
	 */
	public void beforeFirst() throws SQLException { absolute(0); }
	public void afterLast() throws SQLException { absolute(maxRows() + 1); }
	public boolean first() throws SQLException { return absolute(1); }
	public boolean last() throws SQLException { return absolute(-1); }
	public boolean previous() throws SQLException { return relative(-1); }
	/**
	 * The rows never change, so there is nothing to refresh.
	 */
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("The result set is read-only."); }

	// ---- getters by column index

	public Object getObject(int column) throws SQLException { return value(column); }
	/**
	 * Every typed getter goes through get or num, so conversion, NULL handling and field-size
	 * cutting follow the same rules.
	 */
	public String getString(int column) throws SQLException { return get(column, String.class); }
	/**
	 * SQL NULL reads as false, and wasNull tells it apart.
	 */
	public boolean getBoolean(int column) throws SQLException { Boolean b = get(column, Boolean.class); return b != null && b; }
	public byte getByte(int column) throws SQLException { return num(column, Byte.class).byteValue(); }
	public short getShort(int column) throws SQLException { return num(column, Short.class).shortValue(); }
	public int getInt(int column) throws SQLException { return num(column, Integer.class).intValue(); }
	public long getLong(int column) throws SQLException { return num(column, Long.class).longValue(); }
	public float getFloat(int column) throws SQLException { return num(column, Float.class).floatValue(); }
	public double getDouble(int column) throws SQLException { return num(column, Double.class).doubleValue(); }
	public BigDecimal getBigDecimal(int column) throws SQLException { return get(column, BigDecimal.class); }
	@Deprecated
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		// Rounds half up: 2.345 at scale 2 gives 2.35.
		BigDecimal d = getBigDecimal(column);
		return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
	}
	public byte[] getBytes(int column) throws SQLException { return get(column, byte[].class); }
	public Date getDate(int column) throws SQLException { return get(column, Date.class); }
	public Time getTime(int column) throws SQLException { return get(column, Time.class); }
	public Timestamp getTimestamp(int column) throws SQLException { return get(column, Timestamp.class); }
	/**
	 * The calendar shift works on the converted Date, so its wall-clock fields are moved from the
	 * calendar's zone as in fromZone.
	 */
	public Date getDate(int column, Calendar cal) throws SQLException {
		Date d = getDate(column);
		return d == null || cal == null ? d : new Date(fromZone(new Timestamp(d.getTime()), cal).getTime());
	}
	public Time getTime(int column, Calendar cal) throws SQLException {
		Time t = getTime(column);
		return t == null || cal == null ? t : new Time(fromZone(new Timestamp(t.getTime()), cal).getTime());
	}
	public Timestamp getTimestamp(int column, Calendar cal) throws SQLException { return fromZone(getTimestamp(column), cal); }
	/**
	 * Characters outside ASCII become '?', as String.getBytes does for characters it can't map.
	 */
	public InputStream getAsciiStream(int column) throws SQLException {
		String s = getString(column);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
	}
	@Deprecated
	public InputStream getUnicodeStream(int column) throws SQLException {
		String s = getString(column);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE));
	}
	public InputStream getBinaryStream(int column) throws SQLException {
		byte[] b = getBytes(column);
		return b == null ? null : new ByteArrayInputStream(b);
	}
	public Reader getCharacterStream(int column) throws SQLException {
		String s = getString(column);
		return s == null ? null : new StringReader(s);
	}
	public Reader getNCharacterStream(int column) throws SQLException { return getCharacterStream(column); }
	public String getNString(int column) throws SQLException { return getString(column); }
	/**
	 * The Blob and Clob are in-memory copies of the converted value, made with SerialBlob and
	 * SerialClob.
	 */
	public Blob getBlob(int column) throws SQLException { byte[] b = getBytes(column); return b == null ? null : new SerialBlob(b); }
	public Clob getClob(int column) throws SQLException { String s = getString(column); return s == null ? null : new SerialClob(s.toCharArray()); }
	/**
	 * These column types are not supported and always throw SQLFeatureNotSupportedException.
	 */
	public NClob getNClob(int column) throws SQLException { throw new SQLFeatureNotSupportedException("NClob is not supported."); }
	public Ref getRef(int column) throws SQLException { throw new SQLFeatureNotSupportedException("Ref is not supported."); }
	public Array getArray(int column) throws SQLException { throw new SQLFeatureNotSupportedException("Array is not supported."); }
	public RowId getRowId(int column) throws SQLException { throw new SQLFeatureNotSupportedException("RowId is not supported."); }
	public SQLXML getSQLXML(int column) throws SQLException { throw new SQLFeatureNotSupportedException("SQLXML is not supported."); }
	/**
	 * Text that is not a valid URL fails with an SQLException that wraps the
	 * MalformedURLException.
	 */
	public URL getURL(int column) throws SQLException {
		String s = getString(column);
		try {
			return s == null ? null : new URL(s);
		} catch (MalformedURLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
	public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
		// A null or empty type map is the same as no map; a map with entries is refused.
		if (map != null && !map.isEmpty())
			throw new SQLFeatureNotSupportedException("Type maps are not supported.");
		return getObject(column);
	}
	public <T> T getObject(int column, Class<T> type) throws SQLException {
		// These classes are served by the stream and LOB getters rather than convert. An
		// InputStream request gives the binary stream of the value's bytes, not the ASCII stream.
		if (type == Blob.class || type == Clob.class || type == URL.class || type == InputStream.class || type == Reader.class)
			return type.cast(type == Blob.class ? getBlob(column) : type == Clob.class ? getClob(column)
					: type == URL.class ? getURL(column) : type == Reader.class ? getCharacterStream(column) : getBinaryStream(column));
		// Primitive classes are refused because Class.cast can't return them.
		if (type.isPrimitive())
			throw new SQLException("getObject needs a class, not the primitive type " + type + ".");
		// Any other class goes through convert, so an unsupported class fails with 22018.
		return get(column, type);
	}

	// ---- getters by column label

	public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
	/**
	 * Every label getter first resolves the label with findColumn, so an unknown label throws
	 * 42S22 before any row is read.
	 */
	public String getString(String label) throws SQLException { return getString(findColumn(label)); }
	public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
	public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
	public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
	public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
	public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
	@Deprecated
	public BigDecimal getBigDecimal(String label, int scale) throws SQLException { return getBigDecimal(findColumn(label), scale); }
	public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
	public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
	public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
	public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
	public Date getDate(String label, Calendar cal) throws SQLException { return getDate(findColumn(label), cal); }
	public Time getTime(String label, Calendar cal) throws SQLException { return getTime(findColumn(label), cal); }
	public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { return getTimestamp(findColumn(label), cal); }
	public InputStream getAsciiStream(String label) throws SQLException { return getAsciiStream(findColumn(label)); }
	@Deprecated
	public InputStream getUnicodeStream(String label) throws SQLException { return getUnicodeStream(findColumn(label)); }
	public InputStream getBinaryStream(String label) throws SQLException { return getBinaryStream(findColumn(label)); }
	public Reader getCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
	public Reader getNCharacterStream(String label) throws SQLException { return getNCharacterStream(findColumn(label)); }
	public String getNString(String label) throws SQLException { return getNString(findColumn(label)); }
	public Blob getBlob(String label) throws SQLException { return getBlob(findColumn(label)); }
	public Clob getClob(String label) throws SQLException { return getClob(findColumn(label)); }
	public NClob getNClob(String label) throws SQLException { return getNClob(findColumn(label)); }
	public Ref getRef(String label) throws SQLException { return getRef(findColumn(label)); }
	public Array getArray(String label) throws SQLException { return getArray(findColumn(label)); }
	public RowId getRowId(String label) throws SQLException { return getRowId(findColumn(label)); }
	public SQLXML getSQLXML(String label) throws SQLException { return getSQLXML(findColumn(label)); }
	public URL getURL(String label) throws SQLException { return getURL(findColumn(label)); }
	public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(label), map); }
	public <T> T getObject(String label, Class<T> type) throws SQLException { return getObject(findColumn(label), type); }

	// ---- updates: the results of the engine are read-only

	private static SQLException readOnly() {
		// Each update method throws this new exception, since rows can't be changed.
		return new SQLFeatureNotSupportedException("The result set is read-only.");
	}
	/**
	 * The rows never change, so these three tests are always false.
	 */
	public boolean rowUpdated() throws SQLException { return false; }
	public boolean rowInserted() throws SQLException { return false; }
	public boolean rowDeleted() throws SQLException { return false; }
	public void insertRow() throws SQLException { throw readOnly(); }
	public void updateRow() throws SQLException { throw readOnly(); }
	public void deleteRow() throws SQLException { throw readOnly(); }
	public void cancelRowUpdates() throws SQLException { throw readOnly(); }
	public void moveToInsertRow() throws SQLException { throw readOnly(); }
	public void moveToCurrentRow() throws SQLException { throw readOnly(); }
	/**
	 * Every update method, by index or by label, throws the same read-only error without checking
	 * its arguments.
	 */
	public void updateNull(int c) throws SQLException { throw readOnly(); }
	public void updateBoolean(int c, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(int c, byte x) throws SQLException { throw readOnly(); }
	public void updateShort(int c, short x) throws SQLException { throw readOnly(); }
	public void updateInt(int c, int x) throws SQLException { throw readOnly(); }
	public void updateLong(int c, long x) throws SQLException { throw readOnly(); }
	public void updateFloat(int c, float x) throws SQLException { throw readOnly(); }
	public void updateDouble(int c, double x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(int c, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateString(int c, String x) throws SQLException { throw readOnly(); }
	public void updateBytes(int c, byte[] x) throws SQLException { throw readOnly(); }
	public void updateDate(int c, Date x) throws SQLException { throw readOnly(); }
	public void updateTime(int c, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(int c, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x, int l) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x, int l) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x, int l) throws SQLException { throw readOnly(); }
	public void updateObject(int c, Object x, int s) throws SQLException { throw readOnly(); }
	public void updateObject(int c, Object x) throws SQLException { throw readOnly(); }
	public void updateRef(int c, Ref x) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, Blob x) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Clob x) throws SQLException { throw readOnly(); }
	public void updateArray(int c, Array x) throws SQLException { throw readOnly(); }
	public void updateRowId(int c, RowId x) throws SQLException { throw readOnly(); }
	public void updateNString(int c, String x) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, NClob x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(int c, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x, long l) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x, long l) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, InputStream x, long l) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNull(String c) throws SQLException { throw readOnly(); }
	public void updateBoolean(String c, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(String c, byte x) throws SQLException { throw readOnly(); }
	public void updateShort(String c, short x) throws SQLException { throw readOnly(); }
	public void updateInt(String c, int x) throws SQLException { throw readOnly(); }
	public void updateLong(String c, long x) throws SQLException { throw readOnly(); }
	public void updateFloat(String c, float x) throws SQLException { throw readOnly(); }
	public void updateDouble(String c, double x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateString(String c, String x) throws SQLException { throw readOnly(); }
	public void updateBytes(String c, byte[] x) throws SQLException { throw readOnly(); }
	public void updateDate(String c, Date x) throws SQLException { throw readOnly(); }
	public void updateTime(String c, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(String c, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String c, InputStream x, int l) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String c, InputStream x, int l) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String c, Reader x, int l) throws SQLException { throw readOnly(); }
	public void updateObject(String c, Object x, int s) throws SQLException { throw readOnly(); }
	public void updateObject(String c, Object x) throws SQLException { throw readOnly(); }
	public void updateRef(String c, Ref x) throws SQLException { throw readOnly(); }
	public void updateBlob(String c, Blob x) throws SQLException { throw readOnly(); }
	public void updateClob(String c, Clob x) throws SQLException { throw readOnly(); }
	public void updateArray(String c, Array x) throws SQLException { throw readOnly(); }
	public void updateRowId(String c, RowId x) throws SQLException { throw readOnly(); }
	public void updateNString(String c, String x) throws SQLException { throw readOnly(); }
	public void updateNClob(String c, NClob x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(String c, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String c, InputStream x, long l) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String c, InputStream x, long l) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateBlob(String c, InputStream x, long l) throws SQLException { throw readOnly(); }
	public void updateClob(String c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateNClob(String c, Reader x, long l) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
	public void updateBlob(String c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateClob(String c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(String c, Reader x) throws SQLException { throw readOnly(); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; there is no wrapped delegate to return.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName() + ".");
	}
	/**
	 * Matches unwrap: true exactly when unwrap would succeed.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
