package TelnoLin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The cache database connections of a connection (CacheManager); close closes each one it gave.
 */
public class ConnectionPool {
	private final Connection owner;
	private final List<JdbcConnection> given = new ArrayList<JdbcConnection>();

	public ConnectionPool(Connection owner) {
		this.owner = owner;
	}

	/**
	 * A connection, not yet open, to the database that props name (JdbcConnection).
	 */
	public synchronized JdbcConnection getConnection(String driver, Hashtable props) {
		owner.log(3, ErrorCodes.GENERAL, "Cache connection through " + driver);
		JdbcConnection c = new JdbcConnection(props);
		given.add(c);
		return c;
	}

	public synchronized void close() throws SQLException {
		SQLException first = null;
		for (JdbcConnection c : given)
			try {
				c.close();
			} catch (SQLException e) {
				if (first == null)
					first = e;
			}
		given.clear();
		if (first != null)
			throw first;
	}
}
