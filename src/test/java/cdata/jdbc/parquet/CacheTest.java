/*
 * Drives CHECKCACHE statements through the parquet JDBC driver and checks the update count it
 * returns, which is the number of rows found missing, modified or deleted, or the number repaired.
 * Tables are made with SQL through the driver or written as parquet files by DuckDB, and the cache
 * database is then opened directly through cached to see what a repair wrote. Each test gets its
 * own temporary folder, so data and cache start empty; within one test, the loops over the Derby
 * and SQLite caches share the data folder.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * J14: CHECKCACHE compares a table's copy in the cache database (Derby by default, or SQLite) with
 * its source and WITH REPAIR updates it; rows match on key columns, else on all; SKIP and AGAINST;
 * the cache settings' errors.
 */
class CacheTest {
	static {
		// Set in the static initializer so that Derby, which is loaded later by the first cache
		// connection, writes its log under target.
		System.setProperty("derby.stream.error.file", "target/derby.log");
	}

	@TempDir
	Path dir;

	@Test
	void checkCacheCountsAndRepairsTheCopy() throws Exception {
		Path data = Files.createDirectories(dir.resolve("data")), cache = dir.resolve("cache");
		// Each pair holds the driver setting that picks the cache and the JDBC URL that cached
		// uses to read that same database directly.
		String[][] caches = { { "CacheLocation=" + cache, "jdbc:derby:" + cache + "/cache" },
				{ "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + cache + "/c.db", "jdbc:sqlite:" + cache + "/c.db" } };
		// The SQLite file c.db is made in this folder, so the folder must exist first.
		Files.createDirectories(cache);
		for (String[] c : caches) {
			try (Connection conn = DriverManager.getConnection("jdbc:parquet:URI=" + data + ";" + c[0]);
					Statement st = conn.createStatement()) {
				// Both passes share the data folder, so the second pass finds the two-row orders
				// table the first left behind and must drop it.
				st.execute("DROP TABLE IF EXISTS orders");
				st.execute("CREATE TABLE orders (id INT, item VARCHAR(20), qty INT)");
				st.execute("INSERT INTO orders VALUES (1, 'pen', 2), (2, 'ink', 1), (3, 'pad', 5)");
				// The cache starts empty for each provider, so all 3 rows are missing and the
				// repair copies them.
				assertEquals(3, st.executeUpdate("CHECKCACHE orders WITH REPAIR"));
				assertEquals(List.of("1 pen 2", "2 ink 1", "3 pad 5"), cached(c[1]));
				st.execute("INSERT INTO orders VALUES (4, 'nib', 9)");
				// Row 4 is counted, but without WITH REPAIR the copy keeps its 3 rows.
				assertEquals(1, st.executeUpdate("CHECKCACHE orders"));
				assertEquals(3, cached(c[1]).size());
				assertEquals(1, st.executeUpdate("CHECKCACHE orders WITH REPAIR"));
				// A trailing semicolon is accepted.
				assertEquals(0, st.executeUpdate("CHECKCACHE orders;"));
				st.execute("DROP TABLE orders");
				st.execute("CREATE TABLE orders (id INT, item VARCHAR(20), qty INT)");
				st.execute("INSERT INTO orders VALUES (1, 'pen', 2), (2, 'ink', 1)");
				// Rows 3 and 4 now exist only in the copy; SKIP DELETED leaves them out of the
				// count, and the plain check that follows counts them as 2.
				assertEquals(0, st.executeUpdate("CHECKCACHE orders SKIP DELETED"));
				assertEquals(2, st.executeUpdate("CHECKCACHE orders"));
			}
		}
	}

	/**
	 * The copy of orders against tables of changed rows: keyed (id is a key in its schema file)
	 * and plain (no key).
	 */
	@Test
	void rowsMatchOnKeysElseOnAllColumns() throws Exception {
		// DuckDB writes the parquet files into data; schemas is where the driver puts its schema
		// files.
		Path data = Files.createDirectories(dir.resolve("data")), schemas = dir.resolve("schemas");
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			// keyed and plain hold the same rows; against orders, id 1 has qty 9 instead of 2, id
			// 3 is gone and id 5 is new.
			for (String[] t : new String[][] { { "orders", "(1, 'pen', 2), (2, 'ink', 1), (3, 'pad', 5)" },
					{ "keyed", "(1, 'pen', 9), (2, 'ink', 1), (5, 'cap', 1)" }, { "plain", "(1, 'pen', 9), (2, 'ink', 1), (5, 'cap', 1)" } })
				st.execute("COPY (SELECT * FROM (VALUES " + t[1] + ") t(id, item, qty)) TO '" + data.resolve(t[0] + ".parquet")
						+ "' (FORMAT PARQUET)");
		}
		String url = "jdbc:parquet:URI=" + data + ";Location=" + schemas;
		// Opening a connection with GenerateSchemaFiles=OnStart writes one .rsd file per table
		// into schemas, so closing it at once is enough.
		DriverManager.getConnection(url + ";GenerateSchemaFiles=OnStart").close();
		Path keyed = schemas.resolve("keyed.rsd");
		// Adds key="true" to the id attribute of keyed.rsd only, so plain keeps matching on all
		// columns.
		Files.writeString(keyed, Files.readString(keyed).replace("<attr name=\"id\"", "<attr name=\"id\" key=\"true\""));
		try (Connection conn = DriverManager.getConnection(url + ";CacheLocation=" + dir.resolve("cache"));
				Statement st = conn.createStatement()) {
			// The first repair fills the empty Derby cache with the 3 rows of orders.
			assertEquals(3, st.executeUpdate("CHECKCACHE orders WITH REPAIR"));
			// on all columns a changed row is one missing and one deleted: 1 and 5 missing, 1 and 3 deleted
			assertEquals(4, st.executeUpdate("CHECKCACHE orders AGAINST plain"));
			// on the key: 1 modified, 5 missing, 3 deleted
			assertEquals(3, st.executeUpdate("CHECKCACHE orders AGAINST keyed"));
			// Without the modified id 1, the count is id 5 missing plus id 3 deleted.
			assertEquals(2, st.executeUpdate("CHECKCACHE orders AGAINST keyed SKIP MODIFIED"));
			// Without the deleted id 3, the count is id 1 modified plus id 5 missing.
			assertEquals(2, st.executeUpdate("CHECKCACHE orders AGAINST keyed SKIP DELETED"));
			assertEquals(3, st.executeUpdate("CHECKCACHE orders AGAINST (SELECT * FROM keyed WHERE id = 5) START '10:00' END '11:00'"));
			// The repair updates id 1, adds id 5 and deletes id 3, so the next check finds 0 and
			// the copy matches keyed.
			assertEquals(3, st.executeUpdate("CHECKCACHE orders AGAINST keyed WITH REPAIR"));
			assertEquals(0, st.executeUpdate("CHECKCACHE orders AGAINST keyed"));
			assertEquals(List.of("1 pen 9", "2 ink 1", "5 cap 1"), cached("jdbc:derby:" + dir.resolve("cache") + "/cache"));
		}
	}

	/**
	 * A repair leaves a copy that a repeat check finds whole: 32-bit floats, binary values, text
	 * over 2000 characters, and duplicate rows of which the source dropped one.
	 */
	@Test
	void repairedCopiesCheckWhole() throws Exception {
		Path data = Files.createDirectories(dir.resolve("data")), cache = Files.createDirectories(dir.resolve("cache"));
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			// range(1, 4) gives i = 1, 2, 3, so each file has three rows; the texts are 1500, 3000
			// and 4500 characters long, and the floats are REAL values such as 1/3.
			for (String[] t : new String[][] { { "floats", "CAST(i AS REAL) / 3" }, { "bytes", "'b'::BLOB" }, { "texts", "repeat('x', 1500 * i)" } })
				st.execute("COPY (SELECT i, " + t[1] + " AS v FROM range(1, 4) r(i)) TO '" + data.resolve(t[0] + ".parquet") + "' (FORMAT PARQUET)");
		}
		for (String c : new String[] { "CacheLocation=" + cache, "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + cache + "/c.db" })
			try (Connection conn = DriverManager.getConnection("jdbc:parquet:URI=" + data + ";" + c); Statement st = conn.createStatement()) {
				for (String t : new String[] { "floats", "bytes", "texts" }) {
					// Each repair copies 3 missing rows; the message names the cache and table
					// when a pass fails.
					assertEquals(3, st.executeUpdate("CHECKCACHE " + t + " WITH REPAIR"), c + " " + t);
					// A 0 here shows that the repaired values compare equal to their source, not
					// just that they were written.
					assertEquals(0, st.executeUpdate("CHECKCACHE " + t), c + " " + t);
				}
				st.execute("DROP TABLE IF EXISTS dup");
				st.execute("CREATE TABLE dup (id INT, item VARCHAR(20))");
				st.execute("INSERT INTO dup VALUES (1, 'pen'), (1, 'pen'), (2, 'ink')");
				// Both equal pen rows and the ink row are missing, so 3 rows are copied.
				assertEquals(3, st.executeUpdate("CHECKCACHE dup WITH REPAIR"));
				st.execute("DROP TABLE dup");
				st.execute("CREATE TABLE dup (id INT, item VARCHAR(20))");
				st.execute("INSERT INTO dup VALUES (1, 'pen'), (2, 'ink')");
				// The source keeps one pen row; with no key, rows match on all columns, so one of
				// the two copies counts as deleted and is removed, and the copy then checks whole.
				assertEquals(1, st.executeUpdate("CHECKCACHE dup WITH REPAIR"), c);
				assertEquals(0, st.executeUpdate("CHECKCACHE dup"), c);
			}
	}

	@Test
	void cacheSettingsAndSyntaxErrors() throws Exception {
		Path data = Files.createDirectories(dir.resolve("data"));
		String url = "jdbc:parquet:URI=" + data + ";";
		// The SQLite provider needs CacheConnection, and without it the connection fails.
		SQLException noConnection = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(url + "CacheProvider=org.sqlite.JDBC"));
		assertEquals("The Cache Connection property was not set.", noConnection.getMessage());
		assertEquals(327683, noConnection.getErrorCode());
		// A non-numeric QueryCache also fails when connecting.
		SQLException notNumeric = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "QueryCache=ten"));
		assertEquals("The QueryCache property requires a numeric value.", notNumeric.getMessage());

		// With a numeric QueryCache and a location set, connecting creates the q.db file.
		DriverManager.getConnection(url + "QueryCache=10;QueryCacheLocation=" + dir.resolve("q.db")).close();
		assertTrue(Files.exists(dir.resolve("q.db")));

		// An unknown CacheDriver stops neither the connection nor a CREATE TABLE; it only fails
		// once CHECKCACHE opens the cache.
		try (Connection conn = DriverManager.getConnection(url + "CacheDriver=no.such.Driver;CacheConnection=jdbc:none");
				Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE orders (id INT)");
			// The unknown SKIP token is reported rather than the missing driver.
			assertEquals("Invalid token: FOO",
					assertThrows(SQLException.class, () -> st.executeUpdate("CHECKCACHE orders SKIP FOO")).getMessage());
			assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("CHECKCACHE orders")).getMessage()
					.contains("no.such.Driver"));
		}
	}

	/**
	 * Reads orders from the cache database in id order as "id item qty" strings, through a
	 * connection of its own.
	 */
	private static List<String> cached(String url) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT id, item, qty FROM orders ORDER BY id")) {
			while (rs.next())
				rows.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getInt(3));
		}
		return rows;
	}
}
