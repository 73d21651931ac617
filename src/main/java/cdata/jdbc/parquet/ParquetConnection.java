/*
 * Ties this package's statement, result set and metadata classes to the connection base. Each
 * factory method builds this package's class and passes this connection in. Every statement
 * created here uses forward fetch direction, and procedure result sets serve the output values of
 * callable statements.
 */
package cdata.jdbc.parquet;

import EvviLor.ResultSetData;
import EvviLor.ResultColumn;
import EvviLor.ColumnIndex;
import EvviLor.ConnectionBase;
import EvviLor.PreparedStatementBase;
import EvviLor.ResultSetBase;
import EvviLor.ResultSetMetaDataBase;
import EvviLor.ProcedureResultSetBase;
import EvviLor.StatementBase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The JDBC Connection of the driver; it creates this package's statements, result sets and
 * metadata, whose constructors are package-private.
 */
public class ParquetConnection extends ConnectionBase implements Connection {
	ParquetConnection(Properties props) throws SQLException {
		super(props);
	}

	/**
	 * Result set type is not a parameter here, so plain statements get only concurrency and
	 * holdability.
	 */
	protected StatementBase newStatement(int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new ParquetStatement(this, resultSetConcurrency, resultSetHoldability, ResultSet.FETCH_FORWARD);
	}

	protected PreparedStatementBase newPreparedStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return new ParquetPreparedStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability,
				ResultSet.FETCH_FORWARD);
	}

	protected PreparedStatementBase newCallableStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		// Returned as a PreparedStatementBase, which ParquetCallableStatement extends.
		return new ParquetCallableStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public ResultSetBase newResultSet(ResultSetData data) throws SQLException {
		return new ParquetResultSet(data, this);
	}

	public ProcedureResultSetBase newProcedureResultSet(ResultSetData data) throws SQLException {
		// Used by ParquetCallableStatement.out() to read output values from a run's result data.
		return new ParquetSPResultSet(data, this);
	}

	public ResultSetMetaDataBase newResultSetMetaData(ResultColumn[] columns, ColumnIndex foundColumns) throws SQLException {
		return new ParquetResultSetMetaData(this, columns, foundColumns);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		// Checked first; each call returns a new metadata object over this connection.
		checkOpen();
		return new ParquetDatabaseMetaData(this);
	}
}
