package EvviLor;

import java.sql.SQLException;

/**
 * The ResultSet of a stored procedure (EXEC, {call ...}, CallableStatement): a cursor over the rows
 * the procedure returned, read like any other result.
 */
public class ProcedureResultSetBase extends ResultSetBase {
	public ProcedureResultSetBase(ResultSetData data, ConnectionBase connection) throws SQLException {
		super(data, connection);
	}
}
