/*
 * ResultSetMetaData for Parquet results; every method is inherited from ResultSetMetaDataBase.
 */
package cdata.jdbc.parquet;

import EvviLor.ResultColumn;
import EvviLor.ColumnIndex;
import EvviLor.ConnectionBase;
import EvviLor.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ParquetResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {
	/**
	 * Package-private; the column array and found-column index go straight to the base
	 * constructor.
	 */
	ParquetResultSetMetaData(ConnectionBase connection, ResultColumn[] columns, ColumnIndex foundColumns) throws SQLException {
		super(connection, columns, foundColumns);
	}
}
