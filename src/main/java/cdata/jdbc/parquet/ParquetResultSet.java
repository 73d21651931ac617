package cdata.jdbc.parquet;

import EvviLor.bpb;
import EvviLor.mic;
import EvviLor.tic;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ParquetResultSet extends tic implements ResultSet {
	/**
	 * Package-private, so only code in this package can create these.
	 */
	ParquetResultSet(bpb data, mic connection) throws SQLException {
		super(data, connection);
	}
}
