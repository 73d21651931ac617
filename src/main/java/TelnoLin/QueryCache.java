package TelnoLin;

/**
 * The query cache of a connection (QueryCache, QueryCacheLocation): a SQLite database opened at
 * connect. The engine stores no results in it.
 */
public class QueryCache {
	private JdbcConnection connection;

	public JdbcConnection getConnection() {
		return connection;
	}

	public void setConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
