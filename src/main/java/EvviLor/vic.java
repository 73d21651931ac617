package EvviLor;

import java.sql.SQLException;

/**
 * The ResultSet of a stored procedure (EXEC, {call ...}, CallableStatement): a cursor over the rows
 * the procedure returned, read like any other result.
 */
public class vic extends tic {
	public vic(bpb data, mic connection) throws SQLException {
		super(data, connection);
	}
}
