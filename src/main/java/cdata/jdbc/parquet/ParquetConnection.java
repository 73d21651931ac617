package cdata.jdbc.parquet;

import EvviLor.bpb;
import EvviLor.dnb;
import EvviLor.eub;
import EvviLor.mic;
import EvviLor.sic;
import EvviLor.tic;
import EvviLor.uic;
import EvviLor.vic;
import EvviLor.wic;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The JDBC Connection of the driver; it creates this package's statements, result sets and
 * metadata, whose constructors are package-private.
 */
public class ParquetConnection extends mic implements Connection {
	ParquetConnection(Properties props) throws SQLException {
		super(props);
	}

	protected wic newStatement(int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new ParquetStatement(this, resultSetConcurrency, resultSetHoldability, ResultSet.FETCH_FORWARD);
	}

	protected sic newPreparedStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return new ParquetPreparedStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability,
				ResultSet.FETCH_FORWARD);
	}

	protected sic newCallableStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return new ParquetCallableStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public tic newResultSet(bpb data) throws SQLException {
		return new ParquetResultSet(data, this);
	}

	public vic newProcedureResultSet(bpb data) throws SQLException {
		return new ParquetSPResultSet(data, this);
	}

	public uic newResultSetMetaData(dnb[] columns, eub foundColumns) throws SQLException {
		return new ParquetResultSetMetaData(this, columns, foundColumns);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return new ParquetDatabaseMetaData(this);
	}
}
