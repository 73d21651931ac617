package cdata.jdbc.parquet;

import EvviLor.mic;
import EvviLor.sic;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ParquetPreparedStatement extends sic implements PreparedStatement {
	/**
	 * Passes every argument to the superclass unchanged and in order; this class adds no state of
	 * its own.
	 */
	public ParquetPreparedStatement(String sql, mic connection, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, int fetchDirection) throws SQLException {
		super(sql, connection, resultSetType, resultSetConcurrency,
				resultSetHoldability, fetchDirection);
	}
}
