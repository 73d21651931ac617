package cdata.jdbc.parquet;

import EvviLor.dnb;
import EvviLor.eub;
import EvviLor.mic;
import EvviLor.uic;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ParquetResultSetMetaData extends uic implements ResultSetMetaData {
	/**
	 * Package-private; arguments go to the superclass unchanged, and this class adds no state of
	 * its own.
	 */
	ParquetResultSetMetaData(mic connection, dnb[] columns, eub foundColumns) throws SQLException {
		super(connection, columns, foundColumns);
	}
}
