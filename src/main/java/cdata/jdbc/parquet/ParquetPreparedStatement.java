/*
 * JDBC PreparedStatement for Parquet that adds no behavior; all of its work is inherited from
 * PreparedStatementBase.
 */
package cdata.jdbc.parquet;

import EvviLor.ConnectionBase;
import EvviLor.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ParquetPreparedStatement extends PreparedStatementBase implements PreparedStatement {
	public ParquetPreparedStatement(String sql, ConnectionBase connection, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, int fetchDirection) throws SQLException {
		// All six arguments are passed unchanged and in order, so any SQLException from the base
		// constructor reaches the caller.
		super(sql, connection, resultSetType, resultSetConcurrency,
				resultSetHoldability, fetchDirection);
	}
}
