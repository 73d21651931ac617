/*
 * Runs a procedure call through the statement base and exposes its output values the JDBC way.
 * Inputs bind by index through the inherited setters; every name-based setter and every
 * registerOutParameter by name throws SQLFeatureNotSupportedException. After a run, the first
 * getter opens a separate cursor over the run's result data and moves it to the first row. Every
 * getter, by index or by column name, then reads that row, and run clears the cursor so the next
 * call's values are read fresh. A type registered for an index changes only what getObject(int)
 * returns.
 */
package cdata.jdbc.parquet;

import EvviLor.ResultSetData;
import EvviLor.PreparedStatementBase;
import EvviLor.ResultSetBase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * JDBC CallableStatement for `{call name(?, ...)}` and `EXEC name @p = ?`: parameters bind by
 * position; the procedure's rows are its result set, and its output values are the columns of
 * the first row (by column index or name).
 */
public class ParquetCallableStatement extends PreparedStatementBase implements CallableStatement {
	/**
	 * SQL type codes from registerOutParameter, keyed by parameter index. A repeat registration
	 * for the same index replaces the earlier code, and entries outlive later runs because run
	 * clears only outputs.
	 */
	private final Map<Integer, Integer> outTypes = new HashMap<>();
	/**
	 * Cursor over the current run's first row, built lazily by out(); null before the first getter
	 * after each run.
	 */
	private ResultSetBase outputs;

	/**
	 * Package-private: created through ParquetConnection.newCallableStatement.
	 */
	ParquetCallableStatement(String sql, ParquetConnection connection, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		// Callable statements always get forward fetch direction; the caller's type, concurrency
		// and holdability pass through unchanged.
		super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, java.sql.ResultSet.FETCH_FORWARD);
	}

	@Override
	protected boolean run(String sql, Object[] params) throws SQLException {
		// Dropped before running, so a getter after this run opens a cursor on the new result data
		// instead of reading the previous call's row; it is cleared even if the run then throws.
		outputs = null;
		return super.run(sql, params);
	}

	/** A cursor of its own on the first row of the procedure's result. */
	private ResultSetBase out() throws SQLException {
		// Checked on every getter, even when the cursor is already cached, so a closed statement
		// fails here.
		checkOpen();
		if (outputs == null) {
			// resultData() supplies the data of the last run; null means no run has produced any.
			ResultSetData data = resultData();
			if (data == null)
				throw new SQLException("The procedure has not been run, or returned no output values.");
			// A fresh procedure result set from the connection over that data; it is kept in
			// outputs until the next run.
			outputs = connection.newProcedureResultSet(data);
			// Moves the cursor onto the first row; with zero rows there is nothing to read, so the
			// call fails.
			if (!outputs.next())
				throw new SQLException("The procedure returned no output values.");
		}
		return outputs;
	}

	/**
	 * Shared by every name-based setter and registerOutParameter overload. The name-based getters
	 * do not use it, because they read the output row's columns by label rather than binding
	 * parameters.
	 */
	private static SQLException byName() {
		return new SQLFeatureNotSupportedException("Parameters bind by position; named parameters are not supported.");
	}

	/**
	 * Only records the type; the index is not checked against the call's parameters, and nothing
	 * is read until a getter runs. Example: registerOutParameter(2, Types.INTEGER) stores 2 mapped
	 * to INTEGER for a later getObject(2).
	 */
	public void registerOutParameter(int i, int sqlType) throws SQLException { checkOpen(); outTypes.put(i, sqlType); }
	/**
	 * Scale here, and the type name in the next overload, are dropped; only the SQL type is kept.
	 */
	public void registerOutParameter(int i, int sqlType, int scale) throws SQLException { registerOutParameter(i, sqlType); }
	public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException { registerOutParameter(i, sqlType); }
	public void registerOutParameter(String name, int sqlType) throws SQLException { throw byName(); }
	public void registerOutParameter(String name, int sqlType, int scale) throws SQLException { throw byName(); }
	public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException { throw byName(); }
	/**
	 * Reports on the last value read from the output cursor, since every getter reads through the
	 * same cached cursor.
	 */
	public boolean wasNull() throws SQLException { return out().wasNull(); }

	public Object getObject(int i) throws SQLException {
		// Only this overload consults the registered types; the typed getters below convert by
		// their own return type.
		Integer type = outTypes.get(i);
		// With a registered type, the value is requested as the Java class that
		// ResultSetBase.classOf gives for that SQL type; without one, the cursor picks the class.
		// Example: after registerOutParameter(2, Types.INTEGER), getObject(2) calls
		// out().getObject(2, classOf(INTEGER)).
		return type == null ? out().getObject(i) : out().getObject(i, ResultSetBase.classOf(type));
	}
	/**
	 * Parameter index i is used directly as the column index of the output row, so output i is
	 * column i of the procedure's first row.
	 */
	public String getString(int i) throws SQLException { return out().getString(i); }
	public boolean getBoolean(int i) throws SQLException { return out().getBoolean(i); }
	public byte getByte(int i) throws SQLException { return out().getByte(i); }
	public short getShort(int i) throws SQLException { return out().getShort(i); }
	public int getInt(int i) throws SQLException { return out().getInt(i); }
	public long getLong(int i) throws SQLException { return out().getLong(i); }
	public float getFloat(int i) throws SQLException { return out().getFloat(i); }
	public double getDouble(int i) throws SQLException { return out().getDouble(i); }
	@Deprecated
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException { return out().getBigDecimal(i, scale); }
	public BigDecimal getBigDecimal(int i) throws SQLException { return out().getBigDecimal(i); }
	public byte[] getBytes(int i) throws SQLException { return out().getBytes(i); }
	public Date getDate(int i) throws SQLException { return out().getDate(i); }
	public Time getTime(int i) throws SQLException { return out().getTime(i); }
	public Timestamp getTimestamp(int i) throws SQLException { return out().getTimestamp(i); }
	public Date getDate(int i, Calendar cal) throws SQLException { return out().getDate(i, cal); }
	public Time getTime(int i, Calendar cal) throws SQLException { return out().getTime(i, cal); }
	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return out().getTimestamp(i, cal); }
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return out().getObject(i, map); }
	public <T> T getObject(int i, Class<T> type) throws SQLException { return out().getObject(i, type); }
	public Ref getRef(int i) throws SQLException { return out().getRef(i); }
	public Blob getBlob(int i) throws SQLException { return out().getBlob(i); }
	public Clob getClob(int i) throws SQLException { return out().getClob(i); }
	public Array getArray(int i) throws SQLException { return out().getArray(i); }
	public URL getURL(int i) throws SQLException { return out().getURL(i); }
	public RowId getRowId(int i) throws SQLException { return out().getRowId(i); }
	public NClob getNClob(int i) throws SQLException { return out().getNClob(i); }
	public SQLXML getSQLXML(int i) throws SQLException { return out().getSQLXML(i); }
	public String getNString(int i) throws SQLException { return out().getNString(i); }
	public Reader getNCharacterStream(int i) throws SQLException { return out().getNCharacterStream(i); }
	public Reader getCharacterStream(int i) throws SQLException { return out().getCharacterStream(i); }

	/**
	 * Reads the first output row by column label. Names work here, unlike in the setters, because
	 * they resolve to result columns rather than to parameters.
	 */
	public Object getObject(String name) throws SQLException { return out().getObject(name); }
	public String getString(String name) throws SQLException { return out().getString(name); }
	public boolean getBoolean(String name) throws SQLException { return out().getBoolean(name); }
	public byte getByte(String name) throws SQLException { return out().getByte(name); }
	public short getShort(String name) throws SQLException { return out().getShort(name); }
	public int getInt(String name) throws SQLException { return out().getInt(name); }
	public long getLong(String name) throws SQLException { return out().getLong(name); }
	public float getFloat(String name) throws SQLException { return out().getFloat(name); }
	public double getDouble(String name) throws SQLException { return out().getDouble(name); }
	public BigDecimal getBigDecimal(String name) throws SQLException { return out().getBigDecimal(name); }
	public byte[] getBytes(String name) throws SQLException { return out().getBytes(name); }
	public Date getDate(String name) throws SQLException { return out().getDate(name); }
	public Time getTime(String name) throws SQLException { return out().getTime(name); }
	public Timestamp getTimestamp(String name) throws SQLException { return out().getTimestamp(name); }
	public Date getDate(String name, Calendar cal) throws SQLException { return out().getDate(name, cal); }
	public Time getTime(String name, Calendar cal) throws SQLException { return out().getTime(name, cal); }
	public Timestamp getTimestamp(String name, Calendar cal) throws SQLException { return out().getTimestamp(name, cal); }
	public Object getObject(String name, Map<String, Class<?>> map) throws SQLException { return out().getObject(name, map); }
	public <T> T getObject(String name, Class<T> type) throws SQLException { return out().getObject(name, type); }
	public Ref getRef(String name) throws SQLException { return out().getRef(name); }
	public Blob getBlob(String name) throws SQLException { return out().getBlob(name); }
	public Clob getClob(String name) throws SQLException { return out().getClob(name); }
	public Array getArray(String name) throws SQLException { return out().getArray(name); }
	public URL getURL(String name) throws SQLException { return out().getURL(name); }
	public RowId getRowId(String name) throws SQLException { return out().getRowId(name); }
	public NClob getNClob(String name) throws SQLException { return out().getNClob(name); }
	public SQLXML getSQLXML(String name) throws SQLException { return out().getSQLXML(name); }
	public String getNString(String name) throws SQLException { return out().getNString(name); }
	public Reader getNCharacterStream(String name) throws SQLException { return out().getNCharacterStream(name); }
	public Reader getCharacterStream(String name) throws SQLException { return out().getCharacterStream(name); }

	/**
	 * Each name-based setter throws SQLFeatureNotSupportedException before touching any state;
	 * bind those values with the index-based setters inherited from the statement base.
	 */
	public void setURL(String name, URL x) throws SQLException { throw byName(); }
	public void setNull(String name, int sqlType) throws SQLException { throw byName(); }
	public void setNull(String name, int sqlType, String typeName) throws SQLException { throw byName(); }
	public void setBoolean(String name, boolean x) throws SQLException { throw byName(); }
	public void setByte(String name, byte x) throws SQLException { throw byName(); }
	public void setShort(String name, short x) throws SQLException { throw byName(); }
	public void setInt(String name, int x) throws SQLException { throw byName(); }
	public void setLong(String name, long x) throws SQLException { throw byName(); }
	public void setFloat(String name, float x) throws SQLException { throw byName(); }
	public void setDouble(String name, double x) throws SQLException { throw byName(); }
	public void setBigDecimal(String name, BigDecimal x) throws SQLException { throw byName(); }
	public void setString(String name, String x) throws SQLException { throw byName(); }
	public void setNString(String name, String x) throws SQLException { throw byName(); }
	public void setBytes(String name, byte[] x) throws SQLException { throw byName(); }
	public void setDate(String name, Date x) throws SQLException { throw byName(); }
	public void setTime(String name, Time x) throws SQLException { throw byName(); }
	public void setTimestamp(String name, Timestamp x) throws SQLException { throw byName(); }
	public void setDate(String name, Date x, Calendar cal) throws SQLException { throw byName(); }
	public void setTime(String name, Time x, Calendar cal) throws SQLException { throw byName(); }
	public void setTimestamp(String name, Timestamp x, Calendar cal) throws SQLException { throw byName(); }
	public void setObject(String name, Object x) throws SQLException { throw byName(); }
	public void setObject(String name, Object x, int targetSqlType) throws SQLException { throw byName(); }
	public void setObject(String name, Object x, int targetSqlType, int scale) throws SQLException { throw byName(); }
	public void setAsciiStream(String name, InputStream x, int length) throws SQLException { throw byName(); }
	public void setAsciiStream(String name, InputStream x, long length) throws SQLException { throw byName(); }
	public void setAsciiStream(String name, InputStream x) throws SQLException { throw byName(); }
	public void setBinaryStream(String name, InputStream x, int length) throws SQLException { throw byName(); }
	public void setBinaryStream(String name, InputStream x, long length) throws SQLException { throw byName(); }
	public void setBinaryStream(String name, InputStream x) throws SQLException { throw byName(); }
	public void setCharacterStream(String name, Reader x, int length) throws SQLException { throw byName(); }
	public void setCharacterStream(String name, Reader x, long length) throws SQLException { throw byName(); }
	public void setCharacterStream(String name, Reader x) throws SQLException { throw byName(); }
	public void setNCharacterStream(String name, Reader x, long length) throws SQLException { throw byName(); }
	public void setNCharacterStream(String name, Reader x) throws SQLException { throw byName(); }
	public void setBlob(String name, Blob x) throws SQLException { throw byName(); }
	public void setBlob(String name, InputStream x, long length) throws SQLException { throw byName(); }
	public void setBlob(String name, InputStream x) throws SQLException { throw byName(); }
	public void setClob(String name, Clob x) throws SQLException { throw byName(); }
	public void setClob(String name, Reader x, long length) throws SQLException { throw byName(); }
	public void setClob(String name, Reader x) throws SQLException { throw byName(); }
	public void setNClob(String name, NClob x) throws SQLException { throw byName(); }
	public void setNClob(String name, Reader x, long length) throws SQLException { throw byName(); }
	public void setNClob(String name, Reader x) throws SQLException { throw byName(); }
	public void setRowId(String name, RowId x) throws SQLException { throw byName(); }
	public void setSQLXML(String name, SQLXML x) throws SQLException { throw byName(); }
}
