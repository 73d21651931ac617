package TelnoLin;

import java.io.File;

/**
 * The file cache of a connection: a SQLite database file under CacheLocation.
 */
public class SqliteCache {
	private String path;
	private JdbcConnection connection;

	public SqliteCache(String path) {
		this.path = path;
	}

	/**
	 * Takes the file's path and creates its folder, before the database is opened; owner is the
	 * connection the cache serves, null for the one it is made for.
	 */
	public void initialize(Connection owner, String path) {
		this.path = path;
		File folder = new File(path).getAbsoluteFile().getParentFile();
		if (folder != null)
			folder.mkdirs();
	}

	public JdbcConnection getConnection() {
		return connection;
	}

	public void setConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
