/*
 * Writes t.parquet with DuckDB, holding three rows of decimals, a timestamp, a time and a date. It
 * then inserts into that file through the driver under three InsertMode settings and reads the
 * results back with DuckDB. Overwrite must leave only the inserted row, with every value in the
 * column's type and scale. Create must refuse because the file already exists. Batch must leave
 * t.parquet untouched and write the row into exactly one new file named t_ followed by word
 * characters.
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
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * INSERT into a file another writer wrote, as InsertMode says: Overwrite keeps only its schema and
 * writes the values in its types, Create refuses, Batch writes a new file beside it.
 */
class InsertModeTest {
	@TempDir
	Path dir;

	/**
	 * Runs the SQL on a fresh in-memory DuckDB connection and joins each row's values with '|'.
	 * Each expected row can then be written as one string.
	 */
	private static List<String> duckRows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.add(rs.getString(i));
				rows.add(String.join("|", row));
			}
		}
		return rows;
	}

	@Test
	void overwriteCreateAndBatchModes() throws Exception {
		Path file = dir.resolve("t.parquet");
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			// DuckDB keeps small decimals in INT32 and INT64 columns and times in microseconds.
			st.execute("COPY (SELECT i AS id, 'n' || i AS name, (i * 1.25)::DECIMAL(9,2) AS d9, (i * 10.5)::DECIMAL(18,3) AS d18, "
					+ "TIMESTAMP '2024-01-01 00:00:00' + INTERVAL (i) HOUR AS ts, TIME '01:02:03' AS tm, DATE '2020-01-01' + i::INTEGER AS dt "
					+ "FROM range(3) t(i)) TO '" + file + "' (FORMAT PARQUET, COMPRESSION SNAPPY)");
		}
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir + ";InsertMode=Overwrite");
				Statement st = c.createStatement()) {
			// These values test conversion into the file's types. 7.5 must be stored as 7.50 in
			// DECIMAL(9,2), the timestamp keeps its microseconds, the half second of the time
			// shows as .500, and 1960-02-29 is a leap day before 1970.
			assertEquals(1, st.executeUpdate("INSERT INTO t (id, name, d9, d18, ts, tm, dt) VALUES "
					+ "(20, 'twenty', 7.5, -2.125, '2025-05-05 05:05:05.123456', '10:11:12.5', '1960-02-29')"));
		}
		// Only the new row remains, so Overwrite replaced the three earlier rows rather than
		// appending to them.
		assertEquals(Arrays.asList("20|twenty|7.50|-2.125|2025-05-05 05:05:05.123456|10:11:12.500|1960-02-29"),
				duckRows("SELECT * FROM '" + file + "'"));

		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir + ";InsertMode=Create");
				Statement st = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO t (id) VALUES (1)"));
			assertTrue(e.getMessage().contains("'t'"), e.getMessage());
		}

		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir + ";InsertMode=Batch");
				Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO t (id, name) VALUES (30, 'thirty')");
		}
		// Any path other than t.parquet counts as a batch file. This relies on the folder holding
		// nothing else before this step.
		List<Path> batches = Files.list(dir).filter(p -> !p.equals(file)).collect(Collectors.toList());
		assertEquals(1, batches.size());
		assertTrue(batches.get(0).getFileName().toString().matches("t_\\w+\\.parquet"), batches.toString());
		assertEquals(Arrays.asList("30|thirty"), duckRows("SELECT id, name FROM '" + batches.get(0) + "'"));
		// t.parquet still holds only the Overwrite row, so Batch did not touch it.
		assertEquals(Arrays.asList("20|twenty"), duckRows("SELECT id, name FROM '" + file + "'"));
	}
}
