package TelnoLin;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A connection to a cache database through its JDBC driver: "providername" names the driver's
 * class and "connectionstring" the database's URL.
 */
public class JdbcConnection {
	private final Hashtable props;
	private java.sql.Connection connection;

	public JdbcConnection(Hashtable props) {
		this.props = props;
	}

	/**
	 * Loads the driver's class, failing with its name when it isn't there, and connects.
	 */
	public void open() throws ActionException {
		String driver = (String) props.get("providername");
		try {
			Class.forName(driver);
			connection = DriverManager.getConnection((String) props.get("connectionstring"));
		} catch (ClassNotFoundException e) {
			throw ErrorUtils.create(ErrorSource.CORE, "The JDBC driver {0} was not found.", new Object[] { driver });
		} catch (SQLException e) {
			throw ErrorUtils.wrap(e, ErrorSource.CORE);
		}
	}

	/**
	 * The open connection, null before open and after close.
	 */
	public java.sql.Connection getConnection() {
		return connection;
	}

	public void close() throws SQLException {
		if (connection != null)
			connection.close();
		connection = null;
	}
}
