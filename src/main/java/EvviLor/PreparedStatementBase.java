/*
 * Implements a JDBC PreparedStatement over one SQL text fixed at construction. The setters turn
 * each JDBC value into a plain row value (String, Number, Boolean, date or time, byte[] or null)
 * and store it by position in a growable array. Each execute passes a copy of that array to run,
 * and addBatch stores a copy that runBatch later runs with the same SQL. Streams, readers and LOBs
 * are read in full when they are bound, not when the statement runs.
 */
package EvviLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;

/**
 * JDBC PreparedStatement: one SQL text whose `?` parameters are bound by position and handed to
 * the SQL engine as JDBC values; a batch runs the SQL once per bound parameter set.
 */
public class PreparedStatementBase extends StatementBase implements PreparedStatement {
	protected final String sql;
	/**
	 * Grows to the highest index bound; a gap stays null, so a parameter never set is passed as
	 * null.
	 */
	private Object[] params = new Object[0];

	public PreparedStatementBase(String sql, ConnectionBase connection, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, int fetchDirection) throws SQLException {
		super(connection, resultSetType, resultSetConcurrency, resultSetHoldability, fetchDirection);
		// Null or blank SQL is rejected once the base constructor has run.
		if (sql == null || sql.trim().isEmpty())
			throw new SQLException("The SQL statement is empty.");
		this.sql = sql;
	}

	/** Binds the value (already a row value type, or null) to the 1-based parameter index. */
	protected void bind(int index, Object value) throws SQLException {
		checkOpen();
		// There is no upper bound: binding index 5 into an empty array grows it to length 5, with
		// slots 0 to 3 null.
		if (index < 1)
			throw new SQLException("Parameter index " + index + " is out of range.");
		if (index > params.length)
			params = Arrays.copyOf(params, index);
		params[index - 1] = value;
	}

	/**
	 * Each execution gets a copy, so binding again afterwards replaces no slot the engine was
	 * given.
	 */
	public ResultSet executeQuery() throws SQLException { return queryResult(run(sql, params.clone())); }
	public int executeUpdate() throws SQLException { return updateResult(run(sql, params.clone())); }
	public boolean execute() throws SQLException { return run(sql, params.clone()); }
	/**
	 * Goes through the int executeUpdate, so the count never exceeds the int range.
	 */
	public long executeLargeUpdate() throws SQLException { return executeUpdate(); }

	private static SQLException notOnPrepared() {
		return new SQLException("A PreparedStatement runs its own SQL; this method takes no SQL text.");
	}
	/**
	 * Statement's overloads that take SQL text are refused, since this object is bound to its own
	 * SQL.
	 */
	public ResultSet executeQuery(String sql) throws SQLException { throw notOnPrepared(); }
	public int executeUpdate(String sql) throws SQLException { throw notOnPrepared(); }
	public boolean execute(String sql) throws SQLException { throw notOnPrepared(); }
	public void addBatch(String sql) throws SQLException { throw notOnPrepared(); }

	/**
	 * A new empty array, so the next bind grows it from length zero.
	 */
	public void clearParameters() throws SQLException { checkOpen(); params = new Object[0]; }
	/**
	 * A snapshot of the current values; they stay bound, so the next entry only needs the values
	 * that change.
	 */
	public void addBatch() throws SQLException { checkOpen(); batch.add(params.clone()); }
	protected boolean runBatch(Object entry) throws SQLException { return run(sql, (Object[]) entry); }

	/** The metadata of the last result set, null before one was produced (the engine plans on execution). */
	public ResultSetMetaData getMetaData() throws SQLException {
		ResultSet rs = getResultSet();
		return rs == null ? null : rs.getMetaData();
	}
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException("Parameter metadata is not supported.");
	}

	private static byte[] readAll(InputStream in, long length) throws SQLException {
		try {
			// The whole stream is read, then cut: length 10 on a 25-byte stream keeps the first 10
			// bytes, and a negative length keeps them all.
			byte[] b = in.readAllBytes();
			return length >= 0 && length < b.length ? Arrays.copyOf(b, (int) length) : b;
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	private static String readAll(Reader in, long length) throws SQLException {
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			// Stops once the length is reached or the reader is exhausted; reads can overshoot, as
			// length 10000 takes two 8192-char reads (16384 chars), which the next line cuts back
			// to 10000.
			for (int n; (length < 0 || sb.length() < length) && (n = in.read(buf)) > 0; )
				sb.append(buf, 0, n);
			return length >= 0 && length < sb.length() ? sb.substring(0, (int) length) : sb.toString();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public void setNull(int i, int sqlType) throws SQLException { bind(i, null); }
	public void setNull(int i, int sqlType, String typeName) throws SQLException { bind(i, null); }
	public void setBoolean(int i, boolean x) throws SQLException { bind(i, x); }
	/**
	 * Byte and short values are widened to Integer before binding.
	 */
	public void setByte(int i, byte x) throws SQLException { bind(i, (int) x); }
	public void setShort(int i, short x) throws SQLException { bind(i, (int) x); }
	public void setInt(int i, int x) throws SQLException { bind(i, x); }
	public void setLong(int i, long x) throws SQLException { bind(i, x); }
	public void setFloat(int i, float x) throws SQLException { bind(i, x); }
	public void setDouble(int i, double x) throws SQLException { bind(i, x); }
	public void setBigDecimal(int i, BigDecimal x) throws SQLException { bind(i, x); }
	public void setString(int i, String x) throws SQLException { bind(i, x); }
	public void setNString(int i, String x) throws SQLException { bind(i, x); }
	public void setBytes(int i, byte[] x) throws SQLException { bind(i, x); }
	public void setDate(int i, Date x) throws SQLException { bind(i, x); }
	public void setTime(int i, Time x) throws SQLException { bind(i, x); }
	public void setTimestamp(int i, Timestamp x) throws SQLException { bind(i, x); }
	public void setDate(int i, Date x, Calendar cal) throws SQLException {
		// With a calendar, the date is shifted through ResultSetBase.toZone and only its date part
		// is kept; a null date or calendar binds the date as given.
		bind(i, x == null || cal == null ? x : Date.valueOf(ResultSetBase.toZone(x, cal).toLocalDateTime().toLocalDate()));
	}
	public void setTime(int i, Time x, Calendar cal) throws SQLException {
		bind(i, x == null || cal == null ? x : Time.valueOf(ResultSetBase.toZone(x, cal).toLocalDateTime().toLocalTime()));
	}
	/**
	 * Unlike setDate and setTime, nulls aren't checked here; the value and calendar go straight to
	 * toZone.
	 */
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { bind(i, ResultSetBase.toZone(x, cal)); }
	public void setURL(int i, URL x) throws SQLException { bind(i, x == null ? null : x.toString()); }
	public void setObject(int i, Object x) throws SQLException {
		// Normalizes before binding: Byte and Short become Integer, Character a one-char String,
		// java.time local types the matching java.sql type, other java.util.Date a Timestamp, and
		// a Blob or Clob its whole content.
		if (x instanceof Byte || x instanceof Short)
			x = ((Number) x).intValue();
		else if (x instanceof Character)
			x = x.toString();
		else if (x instanceof java.time.LocalDate || x instanceof java.time.LocalTime || x instanceof java.time.LocalDateTime)
			x = ResultSetBase.convert(x, x instanceof java.time.LocalDate ? Date.class : x instanceof java.time.LocalTime ? Time.class : Timestamp.class);
		else if (x instanceof java.util.Date && !(x instanceof Date || x instanceof Time || x instanceof Timestamp))
			x = new Timestamp(((java.util.Date) x).getTime());
		else if (x instanceof Blob)
			x = ((Blob) x).getBytes(1, (int) ((Blob) x).length());
		else if (x instanceof Clob)
			x = ((Clob) x).getSubString(1, (int) ((Clob) x).length());
		else if (x != null && !(x instanceof String || x instanceof Number || x instanceof Boolean || x instanceof java.util.Date || x instanceof byte[]))
			throw new SQLFeatureNotSupportedException("Parameters of type " + x.getClass().getName() + " are not supported.");
		bind(i, x);
	}
	public void setObject(int i, Object x, int targetSqlType) throws SQLException {
		// Normalizes first, then converts the stored value to the class ResultSetBase.classOf
		// gives for the target type; a null stays null.
		setObject(i, x);
		if (x != null)
			bind(i, ResultSetBase.convert(params[i - 1], ResultSetBase.classOf(targetSqlType)));
	}
	public void setObject(int i, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		setObject(i, x, targetSqlType);
		// For DECIMAL and NUMERIC the converted value must be a BigDecimal; it is rounded half up
		// to the scale, so 2.345 with scale 2 becomes 2.35.
		if (x != null && (targetSqlType == Types.DECIMAL || targetSqlType == Types.NUMERIC))
			bind(i, ((BigDecimal) params[i - 1]).setScale(scaleOrLength, java.math.RoundingMode.HALF_UP));
	}
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException { setAsciiStream(i, x, (long) length); }
	public void setAsciiStream(int i, InputStream x, long length) throws SQLException {
		// Bytes are decoded as US-ASCII after reading, so the length counts bytes.
		bind(i, x == null ? null : new String(readAll(x, length), StandardCharsets.US_ASCII));
	}
	public void setAsciiStream(int i, InputStream x) throws SQLException { setAsciiStream(i, x, -1L); }
	@Deprecated
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
		// Decoded as UTF-16BE, two bytes per character, so a length of 10 keeps 5 characters.
		bind(i, x == null ? null : new String(readAll(x, length), StandardCharsets.UTF_16BE));
	}
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x, (long) length); }
	public void setBinaryStream(int i, InputStream x, long length) throws SQLException { bind(i, x == null ? null : readAll(x, length)); }
	public void setBinaryStream(int i, InputStream x) throws SQLException { setBinaryStream(i, x, -1L); }
	public void setCharacterStream(int i, Reader x, int length) throws SQLException { setCharacterStream(i, x, (long) length); }
	public void setCharacterStream(int i, Reader x, long length) throws SQLException { bind(i, x == null ? null : readAll(x, length)); }
	public void setCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	/**
	 * National-character variants bind like the plain ones, as a String.
	 */
	public void setNCharacterStream(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
	public void setNCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	/**
	 * Blobs, Clobs and NClobs go through setObject, which reads their whole content into a byte[]
	 * or String.
	 */
	public void setBlob(int i, Blob x) throws SQLException { setObject(i, x); }
	public void setBlob(int i, InputStream x, long length) throws SQLException { setBinaryStream(i, x, length); }
	public void setBlob(int i, InputStream x) throws SQLException { setBinaryStream(i, x, -1L); }
	public void setClob(int i, Clob x) throws SQLException { setObject(i, x); }
	public void setClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
	public void setClob(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	public void setNClob(int i, NClob x) throws SQLException { setObject(i, x); }
	public void setNClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
	public void setNClob(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	/**
	 * These throw before bind, so they give the same error on a closed statement.
	 */
	public void setRef(int i, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("Ref is not supported."); }
	public void setArray(int i, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("Array is not supported."); }
	public void setRowId(int i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("RowId is not supported."); }
	public void setSQLXML(int i, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException("SQLXML is not supported."); }
}
