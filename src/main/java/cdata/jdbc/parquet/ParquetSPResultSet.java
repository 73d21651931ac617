/*
 * ResultSet for procedure output, inheriting all behavior from ProcedureResultSetBase rather than
 * ResultSetBase.
 */
package cdata.jdbc.parquet;

import EvviLor.ResultSetData;
import EvviLor.ConnectionBase;
import EvviLor.ProcedureResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ParquetSPResultSet extends ProcedureResultSetBase implements ResultSet {
	/**
	 * Package-private, so only this package creates these.
	 */
	ParquetSPResultSet(ResultSetData data, ConnectionBase connection) throws SQLException {
		super(data, connection);
	}
}
