/*
 * Implements a JDBC Connection that opens one engine connection in its constructor and wraps it in
 * a SQL engine, through which execute runs SQL. The statement, prepared and callable creators
 * first check that the connection is open and narrow the result set type through checkType, then
 * call the subclass factories. Auto-commit, commit, rollback and isolation go to the engine's
 * provider, while read-only, catalog, schema, holdability and client info are only held here.
 * Engine failures become SQLExceptions through toSQLException, and once close has set the closed
 * flag, every method that calls checkOpen throws.
 */
package EvviLor;

import TelnoLin.ActionException;
import TelnoLin.QueryResult;
import TelnoLin.SqlEngine;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * JDBC Connection over one engine connection (TelnoLin.Connection, opened from the connection
 * properties) and its SQL engine. The subclass creates the statement, result set and metadata
 * objects of its package.
 */
public abstract class ConnectionBase implements Connection {
	/**
	 * Owned by this connection: opened in the constructor and closed by close; subclasses use it
	 * directly.
	 */
	protected final TelnoLin.Connection engine;
	/**
	 * Set only after the engine opened; a failed open throws first, so no connection object exists
	 * without it.
	 */
	private final SqlEngine sqlEngine;
	/**
	 * The closed flag never turns back to false; readOnly is only stored and reported, never
	 * passed to the engine.
	 */
	private boolean closed, readOnly;
	/**
	 * Holdability is what the shorter create and prepare overloads pass on; isolation stays
	 * TRANSACTION_NONE until setTransactionIsolation succeeds.
	 */
	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT, isolation = TRANSACTION_NONE;
	private String catalog, schema;
	private final Properties clientInfo = new Properties();
	/**
	 * Head of a warning chain that addWarning extends and clearWarnings drops whole.
	 */
	private SQLWarning warnings;

	/**
	 * Opens the engine at once; if open throws, the engine is closed before the failure is
	 * rethrown as a SQLException.
	 */
	protected ConnectionBase(Properties props) throws SQLException {
		engine = new TelnoLin.Connection(props);
		try {
			engine.open();
		} catch (Exception e) {
			// An error from closing the half-opened engine is swallowed so the caller sees why
			// open failed.
			try {
				engine.close();
			} catch (Exception ignored) {
				// the open failure is the error to report
			}
			throw toSQLException(e);
		}
		sqlEngine = new SqlEngine(engine);
	}

	/** The engine's error as a SQLException with the engine's message (and its code when numeric). */
	public static SQLException toSQLException(Exception e) {
		// A SQLException is returned as it is, so converting one twice gives back the same object.
		if (e instanceof SQLException)
			return (SQLException) e;
		// The vendor code stays 0 unless an ActionException has a numeric code: code "42" gives
		// 42, a non-numeric code gives 0.
		int code = 0;
		if (e instanceof ActionException) {
			try {
				code = Integer.parseInt(((ActionException) e).getCode());
			} catch (NumberFormatException | NullPointerException ignored) {
				// a code that is no number stays in the cause
			}
		}
		// For an error without a message, toString still names its class.
		String msg = e.getMessage() != null ? e.getMessage() : e.toString();
		return new SQLException(msg, null, code, e);
	}

	public TelnoLin.Connection getEngineConnection() {
		return engine;
	}

	protected void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("The connection is closed.");
	}

	/** Runs SQL through the engine (contract C3): params by position, maxRows 0 for all rows. */
	public QueryResult execute(String sql, Object[] params, int maxRows) throws SQLException {
		checkOpen();
		try {
			// Any engine error, checked or unchecked, comes out as a SQLException.
			return sqlEngine.execute(sql, params, maxRows);
		} catch (Exception e) {
			throw toSQLException(e);
		}
	}

	// ---- the factories of the subclass's package

	protected abstract StatementBase newStatement(int resultSetConcurrency, int resultSetHoldability) throws SQLException;
	protected abstract PreparedStatementBase newPreparedStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException;
	protected abstract PreparedStatementBase newCallableStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException;
	public abstract ResultSetBase newResultSet(ResultSetData data) throws SQLException;
	public abstract ProcedureResultSetBase newProcedureResultSet(ResultSetData data) throws SQLException;
	public abstract ResultSetMetaDataBase newResultSetMetaData(ResultColumn[] columns, ColumnIndex foundColumns) throws SQLException;

	/**
	 * Only read-only concurrency is accepted; scroll-sensitive is lowered to scroll-insensitive
	 * with a warning, and other types pass through unchanged.
	 */
	private int checkType(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
			throw new SQLFeatureNotSupportedException("Only read-only result sets are supported.");
		if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			addWarning(new SQLWarning("TYPE_SCROLL_SENSITIVE is not supported; TYPE_SCROLL_INSENSITIVE is used."));
			return ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
		return resultSetType;
	}

	protected void addWarning(SQLWarning w) {
		// setNextWarning on the head appends at the end of the chain, so the warnings keep the
		// order they were added in.
		if (warnings == null)
			warnings = w;
		else
			warnings.setNextWarning(w);
	}

	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency, holdability);
	}
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkOpen();
		// The checked type is only compared, not passed to the factory: scroll-insensitive adds
		// one warning, and scroll-sensitive adds two (the downgrade, then this one).
		if (checkType(resultSetType, resultSetConcurrency) != ResultSet.TYPE_FORWARD_ONLY)
			addWarning(new SQLWarning("Statements are forward only; TYPE_FORWARD_ONLY is used."));
		return newStatement(resultSetConcurrency, resultSetHoldability);
	}
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
	}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		checkOpen();
		// Prepared statements keep the checked type, so scroll-insensitive is accepted here
		// without a further warning.
		return newPreparedStatement(sql, checkType(resultSetType, resultSetConcurrency), resultSetConcurrency, resultSetHoldability);
	}
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// Only RETURN_GENERATED_KEYS is refused; any other value falls through to the plain
		// prepare.
		if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
			throw new SQLFeatureNotSupportedException("Generated keys are not supported.");
		return prepareStatement(sql);
	}
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException("Generated keys are not supported.");
	}
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException("Generated keys are not supported.");
	}
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency, holdability);
	}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		checkOpen();
		// The factory's object must also implement CallableStatement, or this cast throws
		// ClassCastException.
		return (CallableStatement) newCallableStatement(sql, checkType(resultSetType, resultSetConcurrency),
				resultSetConcurrency, resultSetHoldability);
	}
	/** The engine reads the JDBC escapes itself, so the SQL goes to it as written. */
	public String nativeSQL(String sql) throws SQLException { checkOpen(); return sql; }

	// ---- transactions: as the provider answers them

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkOpen();
		try {
			// Auto-commit lives only in the provider, so getAutoCommit asks it again each time
			// instead of reading a field.
			engine.getProvider().setAutoCommit(autoCommit);
		} catch (Exception e) {
			throw toSQLException(e);
		}
	}
	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		try {
			return engine.getProvider().getAutoCommit();
		} catch (Exception e) {
			throw toSQLException(e);
		}
	}
	public void commit() throws SQLException {
		checkOpen();
		try {
			engine.getProvider().commit();
		} catch (Exception e) {
			throw toSQLException(e);
		}
	}
	public void rollback() throws SQLException {
		checkOpen();
		try {
			engine.getProvider().rollback();
		} catch (Exception e) {
			throw toSQLException(e);
		}
	}
	/**
	 * Savepoint calls throw before any open check, so they give the same error on a closed
	 * connection.
	 */
	public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException("Savepoints are not supported."); }
	public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException("Savepoints are not supported."); }
	public void rollback(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException("Savepoints are not supported."); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException("Savepoints are not supported."); }
	/** Hands the level to the provider as its isolation flag (READ COMMITTED 4096, READ UNCOMMITTED 256 ...). */
	public void setTransactionIsolation(int level) throws SQLException {
		checkOpen();
		// Each of the four JDBC levels has its own provider flag; TRANSACTION_NONE and any other
		// value map to 0 and are rejected below.
		int flag = level == TRANSACTION_READ_COMMITTED ? 4096 : level == TRANSACTION_READ_UNCOMMITTED ? 256
				: level == TRANSACTION_REPEATABLE_READ ? 65536 : level == TRANSACTION_SERIALIZABLE ? 1048576 : 0;
		if (flag == 0)
			throw new SQLException("Unknown transaction isolation level " + level + ".");
		try {
			engine.getProvider().setIsolationLevel(flag);
		} catch (Exception e) {
			throw toSQLException(e);
		}
		// Stored only after the provider accepted the flag, so a failed call leaves the previous
		// level reported.
		isolation = level;
	}
	public int getTransactionIsolation() throws SQLException { checkOpen(); return isolation; }

	// ---- state

	public void close() throws SQLException {
		if (closed)
			return;
		// The flag is set before the engine closes, so even when engine.close throws, the
		// connection counts as closed and a second close does nothing.
		closed = true;
		try {
			engine.close();
		} catch (Exception e) {
			throw toSQLException(e);
		}
	}
	public boolean isClosed() throws SQLException { return closed; }
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0)
			throw new SQLException("The timeout can't be negative.");
		// Validity is only the closed flag; the timeout is checked for its sign, and the engine
		// isn't asked.
		return !closed;
	}
	/**
	 * The executor is unused; abort is a plain close.
	 */
	public void abort(Executor executor) throws SQLException { close(); }
	public void setReadOnly(boolean readOnly) throws SQLException { checkOpen(); this.readOnly = readOnly; }
	public boolean isReadOnly() throws SQLException { checkOpen(); return readOnly; }
	public void setCatalog(String catalog) throws SQLException { checkOpen(); this.catalog = catalog; }
	public String getCatalog() throws SQLException { checkOpen(); return catalog; }
	public void setSchema(String schema) throws SQLException { checkOpen(); this.schema = schema; }
	public String getSchema() throws SQLException { checkOpen(); return schema; }
	/**
	 * Stored as given, it becomes the holdability the shorter overloads pass to later statements.
	 */
	public void setHoldability(int holdability) throws SQLException { checkOpen(); this.holdability = holdability; }
	public int getHoldability() throws SQLException { return holdability; }
	public SQLWarning getWarnings() throws SQLException { checkOpen(); return warnings; }
	public void clearWarnings() throws SQLException { checkOpen(); warnings = null; }
	/**
	 * A new empty map on each call, so changes to it have no effect.
	 */
	public Map<String, Class<?>> getTypeMap() throws SQLException { checkOpen(); return new java.util.HashMap<>(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		// A null or empty map is accepted and ignored; a map with any entry is refused.
		if (map != null && !map.isEmpty())
			throw new SQLFeatureNotSupportedException("Type maps are not supported.");
	}
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// Properties can't hold null values, so a null value removes the name instead.
		if (value == null)
			clientInfo.remove(name);
		else
			clientInfo.setProperty(name, value);
	}
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		// Replaces all client info: the old entries go even when properties is null.
		clientInfo.clear();
		if (properties != null)
			clientInfo.putAll(properties);
	}
	public String getClientInfo(String name) throws SQLException { return clientInfo.getProperty(name); }
	/**
	 * A copy, so the caller can't change this connection's client info through it.
	 */
	public Properties getClientInfo() throws SQLException { return (Properties) clientInfo.clone(); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new SQLFeatureNotSupportedException("Network timeouts are not supported.");
	}
	public int getNetworkTimeout() throws SQLException { return 0; }

	/**
	 * Empty in-memory LOBs from the standard serial rowset classes, for the caller to fill.
	 */
	public Clob createClob() throws SQLException { return new javax.sql.rowset.serial.SerialClob(new char[0]); }
	public Blob createBlob() throws SQLException { return new javax.sql.rowset.serial.SerialBlob(new byte[0]); }
	public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException("NClob is not supported."); }
	public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException("SQLXML is not supported."); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException("Array is not supported."); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException("Struct is not supported."); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to types this object already is; the engine connection is reached through
		// getEngineConnection instead.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName() + ".");
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
