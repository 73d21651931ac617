/*
 * Runs CREATE TABLE through the driver and uses DuckDB to check that an empty items.parquet exists
 * with the declared columns. It then reads the table back with no rows, drops it and checks that
 * the file is gone. A second DROP must fail with a message naming the table, while DROP TABLE IF
 * EXISTS on the missing table must not throw.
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
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J9: CREATE TABLE makes an empty Parquet file with the columns, as DuckDB reads it; DROP TABLE deletes it. */
class DdlTest {
	@TempDir
	Path dir;

	@Test
	void createTableThenDropIt() throws Exception {
		Path file = dir.resolve("items.parquet");
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir); Statement st = c.createStatement()) {
			// DuckDB reports VARCHAR(20) back as plain VARCHAR, while DECIMAL(9,2) keeps its
			// precision and scale, as the expected list below shows.
			st.executeUpdate("CREATE TABLE items (code VARCHAR(20) NOT NULL, qty INTEGER, price DECIMAL(9,2))");
			assertTrue(Files.isRegularFile(file));
			List<String> columns = new ArrayList<>();
			// DESCRIBE yields one row per column even though the file holds no rows.
			try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement d = duck.createStatement();
					ResultSet rs = d.executeQuery("DESCRIBE SELECT * FROM '" + file + "'")) {
				while (rs.next())
					columns.add(rs.getString("column_name") + " " + rs.getString("column_type"));
			}
			assertEquals(Arrays.asList("code VARCHAR", "qty INTEGER", "price DECIMAL(9,2)"), columns);
			try (ResultSet rs = st.executeQuery("SELECT * FROM items")) {
				assertFalse(rs.next());
			}

			st.executeUpdate("DROP TABLE items");
			assertFalse(Files.exists(file));
			SQLException again = assertThrows(SQLException.class, () -> st.executeUpdate("DROP TABLE items"));
			assertTrue(again.getMessage().contains("items"), again.getMessage());
			st.executeUpdate("DROP TABLE IF EXISTS items");
		}
	}
}
