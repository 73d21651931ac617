/*
 * Tests a MySQL-protocol server that RemotingDaemon.configure builds over a temporary directory
 * holding one Parquet file written by DuckDB. A shared server is configured and started once
 * before all tests and stopped after them. Clients connect through the MariaDB JDBC driver on the
 * port the server reports. Query results and column types are compared with what DuckDB reads from
 * the same file, and refusals are checked for a wrong password, an unknown database, a connection
 * limit and repeated failed logins. Tests that need other options build their own server and stop
 * it in finally. One test calls RemotingDaemon.run instead and expects exit code 1 with nothing
 * left listening.
 */
package TelnoLin;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * J16: the daemon's start is refused by the licence check; behind it (configure, then startServer)
 * the MySQL server answers MariaDB Connector/J over a file DuckDB writes, and refuses logins,
 * connections past the limit and blocked addresses.
 */
class MySqlServerTest {
	@TempDir
	static Path dir;

	/**
	 * Set in start and stopped in stop; tests that need other options start their own instance and
	 * leave this one unchanged.
	 */
	private static MySqlServer server;

	@BeforeAll
	static void start() throws Exception {
		// A pathless DuckDB URL opens an in-memory database that is used only to write t.parquet.
		// The third row has a NULL name, so "id > 1" returns rows 2 and 3, one of them with a
		// null.
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT * FROM (VALUES (1, 'a', 1.5::DOUBLE, DATE '2024-01-02'), (2, 'b', 2.5, DATE '2024-02-03'),"
					+ " (3, NULL, 3.25, DATE '2024-03-04')) v(id, name, amount, d)) TO '" + dir.resolve("t.parquet") + "' (FORMAT PARQUET)");
		}
		// configure has to run before startServer; port 0 lets the system choose a free port,
		// which open reads back through getLocalPort.
		server = configure();
		server.startServer();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * The base arguments name the directory, port 0, user u, password p and database parquet.
	 * Extra options such as "-maxc" are appended after them.
	 */
	private static MySqlServer configure(String... more) throws Exception {
		List<String> args = new ArrayList<>(List.of("-connection", "URI=" + dir, "-port", "0", "-user", "u", "-password", "p",
				"-database", "parquet"));
		args.addAll(List.of(more));
		return RemotingDaemon.configure(args.toArray(new String[0]));
	}

	/**
	 * The path of the URL names the database, so the refusal tests can ask for an unknown one; the
	 * user is always u, and only the password and database vary.
	 */
	private static Connection open(MySqlServer s, String password, String database) throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + s.getLocalPort() + "/" + database + "?sslMode=disable", "u",
				password);
	}

	/**
	 * The first entry is "types" followed by the java.sql.Types code of each column, so comparing
	 * two lists checks types as well as values. A null value is appended as the text "null".
	 */
	private static List<String> rows(ResultSet rs) throws SQLException {
		List<String> rows = new ArrayList<>();
		ResultSetMetaData md = rs.getMetaData();
		StringBuilder types = new StringBuilder("types");
		for (int i = 1; i <= md.getColumnCount(); i++)
			types.append(' ').append(md.getColumnType(i));
		rows.add(types.toString());
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= md.getColumnCount(); i++)
				sb.append(i > 1 ? "," : "").append(rs.getString(i));
			rows.add(sb.toString());
		}
		return rows;
	}

	/**
	 * Opening is expected to throw. The message is returned so that callers can match its end,
	 * since the driver may put its own prefix in front.
	 */
	private static String refusal(MySqlServer s, String password, String database) {
		return assertThrows(SQLException.class, () -> open(s, password, database).close()).getMessage();
	}

	@Test
	void startIsRefusedByTheLicenceCheck() throws Exception {
		// Binding port 0 and releasing it at once gives a port that is most likely free; the final
		// assertion checks that nothing is listening on it after the refused starts.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// System.err is captured to read the daemon's messages and restored in finally, so a
		// failing assertion cannot leave it redirected.
		PrintStream err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setErr(new PrintStream(text, true));
		try {
			// Both runs return 1. Between them they print exactly the three lines checked below,
			// one per line of standard error.
			assertEquals(1, RemotingDaemon.run(new String[] { "-connection", "URI=" + dir, "-port", String.valueOf(port) }));
			assertEquals(1, RemotingDaemon.run(new String[] { "-port", String.valueOf(port) }));
		} finally {
			System.setErr(err);
		}
		assertEquals(List.of("The remoting daemon can not be started.",
				"The MySQL Remoting feature is only available with a server license of the Parquet JDBC Driver.",
				"The connection string must be specified."), text.toString().lines().toList());
		final int p = port;
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", p).close());
	}

	@Test
	void queryGivesDuckDbRowsAndTypes() throws Exception {
		String sql = "SELECT * FROM t WHERE id > 1";
		List<String> expected;
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("CREATE VIEW t AS SELECT * FROM read_parquet('" + dir.resolve("t.parquet") + "')");
			expected = rows(st.executeQuery(sql));
		}
		try (Connection c = open(server, "p", "parquet"); Statement st = c.createStatement()) {
			assertEquals(expected, rows(st.executeQuery(sql)));
		}
	}

	@Test
	void showDescribeVariablesAndProcedures() throws Exception {
		try (Connection c = open(server, "p", "parquet"); Statement st = c.createStatement()) {
			assertTrue(c.isValid(5));
			assertEquals(List.of("types 12", "t"), rows(st.executeQuery("SHOW TABLES")));
			List<String> columns = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("DESCRIBE t")) {
				while (rs.next())
					columns.add(rs.getString("Field") + " " + rs.getString("Type"));
			}
			assertEquals(List.of("id int", "name varchar(255)", "amount double", "d date"), columns);
			assertEquals(List.of("types 12", "Parquet JDBC Driver"), rows(st.executeQuery("SELECT @@version_comment")));
			assertTrue(rows(st.executeQuery("SELECT name FROM mysql.proc")).contains("ListFiles"));
			// The driver puts "(conn=N) " before the server's text; it is stripped so that only
			// the server's own message is compared.
			assertEquals("Syntax error.", assertThrows(SQLException.class, () -> st.executeQuery("SHOW NOTHING")).getMessage()
					.replaceFirst("^\\(conn=\\d+\\) ", ""));
		}
	}

	@Test
	void loginNeedsThePasswordAndAKnownDatabase() {
		assertTrue(refusal(server, "x", "parquet").endsWith("Access denied for user 'u'@'127.0.0.1'. Invalid username or password."));
		assertTrue(refusal(server, "p", "nope").endsWith("Unknown database 'nope'."));
	}

	@Test
	void connectionsPastMaxConnectionsAreRefused() throws Exception {
		// "-maxc 1" allows a single connection: first holds it open while the second attempt is
		// refused, and the limited server is stopped even if the assertion fails.
		MySqlServer limited = configure("-maxc", "1");
		limited.startServer();
		try (Connection first = open(limited, "p", "parquet")) {
			assertTrue(refusal(limited, "p", "parquet").endsWith("Too many connections"));
		} finally {
			limited.stop();
		}
	}

	@Test
	void fiveFailedLoginsBlockTheAddress() throws Exception {
		MySqlServer blocking = configure();
		// The option is set before startServer. Five logins with the wrong password come first,
		// and then even the correct password is refused for that address.
		blocking.setOption("DynamicIPBlocking", true);
		blocking.startServer();
		try {
			for (int i = 0; i < 5; i++)
				assertTrue(refusal(blocking, "x", "parquet").contains("Access denied"));
			assertTrue(refusal(blocking, "p", "parquet").endsWith("The operation 'connect from 127.0.0.1' is denied by server."));
		} finally {
			blocking.stop();
		}
	}
}
