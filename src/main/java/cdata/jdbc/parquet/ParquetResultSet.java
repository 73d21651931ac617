/*
 * JDBC ResultSet for Parquet whose behavior all comes from ResultSetBase.
 */
package cdata.jdbc.parquet;

import EvviLor.ResultSetData;
import EvviLor.ConnectionBase;
import EvviLor.ResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ParquetResultSet extends ResultSetBase implements ResultSet {
	/**
	 * Package-private, so only classes in this package can construct one.
	 */
	ParquetResultSet(ResultSetData data, ConnectionBase connection) throws SQLException {
		super(data, connection);
	}
}
