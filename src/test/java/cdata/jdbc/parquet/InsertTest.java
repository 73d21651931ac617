/*
 * Creates a people table through the driver. It inserts two rows with one literal INSERT and two
 * more through a batched PreparedStatement. All four are read back twice, through the driver and
 * from people.parquet with DuckDB, and both reads must equal the same expected list. Row 2 is NULL
 * in every column except id, paid and ok, and rows 3 and 4 never set ok, so NULL handling is
 * checked for each type.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** J8: INSERT writes rows into a table's Parquet file that the driver and DuckDB read back. */
class InsertTest {
	@TempDir
	Path dir;

	@Test
	void insertedRowsReadBackThroughTheDriverAndDuckDb() throws Exception {
		String select = "SELECT id, name, born, paid, score, seen, ok FROM ";
		// Row 1's seen value is built from a UTC instant to match the Z in its literal. Rows 3 and
		// 4 use Timestamp.valueOf, as the setTimestamp calls below do.
		List<List<Object>> expected = Arrays.asList(
				Arrays.asList(1, "Ann", Date.valueOf("1969-12-31"), new BigDecimal("12.50"), 1.5,
						Timestamp.from(Instant.parse("2024-01-02T03:04:05Z")), true),
				Arrays.asList(2, null, null, new BigDecimal("-3.25"), null, null, false),
				Arrays.asList(3, "p3", Date.valueOf("2000-01-03"), new BigDecimal("1.03"), 1.5,
						Timestamp.valueOf("2001-02-03 04:05:03"), null),
				Arrays.asList(4, "p4", Date.valueOf("2000-01-04"), new BigDecimal("1.04"), 2.0,
						Timestamp.valueOf("2001-02-03 04:05:04"), null));
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir); Statement st = c.createStatement()) {
			st.executeUpdate("CREATE TABLE people (id INT NOT NULL, name VARCHAR(50), born DATE, paid DECIMAL(10,2), "
					+ "score DOUBLE, seen TIMESTAMP, ok BOOLEAN)");
			// One statement with two VALUES tuples reports 2 affected rows. The 12.5 stored in
			// DECIMAL(10,2) reads back as 12.50.
			assertEquals(2, st.executeUpdate("INSERT INTO people (id, name, born, paid, score, seen, ok) VALUES "
					+ "(1, 'Ann', '1969-12-31', 12.5, 1.5, '2024-01-02 03:04:05Z', true), (2, NULL, NULL, -3.25, NULL, NULL, false)"));
			try (PreparedStatement ps = c.prepareStatement(
					"INSERT INTO people (id, name, born, paid, score, seen) VALUES (?, ?, ?, ?, ?, ?)")) {
				// i / 2.0 gives scores 1.5 and 2.0. ok is missing from the column list, so it
				// stays NULL for both rows.
				for (int i = 3; i <= 4; i++) {
					ps.setInt(1, i);
					ps.setString(2, "p" + i);
					ps.setDate(3, Date.valueOf("2000-01-0" + i));
					ps.setBigDecimal(4, new BigDecimal("1.0" + i));
					ps.setDouble(5, i / 2.0);
					ps.setTimestamp(6, Timestamp.valueOf("2001-02-03 04:05:0" + i));
					ps.addBatch();
				}
				// executeBatch must report one affected row for each added parameter set.
				assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
			}
			assertEquals(expected, rows(st.executeQuery(select + "people ORDER BY id")));
		}
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			assertEquals(expected, rows(st.executeQuery(select + "'" + dir.resolve("people.parquet") + "' ORDER BY id")));
		}
	}

	/**
	 * getDouble and getBoolean turn NULL into 0.0 and false, so score and ok are checked through
	 * getObject first to keep NULL. The result set is closed here because callers pass it in
	 * directly.
	 */
	private static List<List<Object>> rows(ResultSet rs) throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		while (rs.next())
			rows.add(Arrays.asList(rs.getInt(1), rs.getString(2), rs.getDate(3), rs.getBigDecimal(4),
					rs.getObject(5) == null ? null : rs.getDouble(5), rs.getTimestamp(6),
					rs.getObject(7) == null ? null : rs.getBoolean(7)));
		rs.close();
		return rows;
	}
}
