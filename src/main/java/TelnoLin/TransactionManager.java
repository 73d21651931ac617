package TelnoLin;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The transactions of the server's sessions: BEGIN turns the autocommit of the session's driver
 * connection off, COMMIT and ROLLBACK end the transaction on it and turn it back on. shutdown
 * rolls back the transactions still open.
 */
class TransactionManager {

	private final Set<Connection> open = new HashSet<Connection>();

	synchronized void begin(Connection connection) throws Exception {
		connection.setAutoCommit(false);
		open.add(connection);
	}

	synchronized void commit(Connection connection) throws Exception {
		if (open.contains(connection)) {
			connection.commit();
			open.remove(connection);
			connection.setAutoCommit(true);
		}
	}

	synchronized void rollback(Connection connection) throws Exception {
		if (open.remove(connection)) {
			connection.rollback();
			connection.setAutoCommit(true);
		}
	}

	synchronized void shutdown() throws Exception {
		for (Connection c : new ArrayList<Connection>(open))
			rollback(c);
	}
}
