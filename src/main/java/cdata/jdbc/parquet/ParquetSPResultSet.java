package cdata.jdbc.parquet;

import EvviLor.bpb;
import EvviLor.mic;
import EvviLor.vic;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ParquetSPResultSet extends vic implements ResultSet {
	/**
	 * Package-private, so only code in this package can create these.
	 */
	ParquetSPResultSet(bpb data, mic connection) throws SQLException {
		super(data, connection);
	}
}
