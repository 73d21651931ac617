package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/**
 * J1: a connection opens on one file (the folder URI every other test opens); an empty URI, or
 * one that isn't there, fails with the engine's message.
 */
class ConnectTest {
	@TempDir
	Path dir;

	@Test
	void connectsToAFileAndRefusesABadUri() throws Exception {
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT 1 AS id) TO '" + dir.resolve("one.parquet") + "' (FORMAT PARQUET)");
		}
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=\"" + dir.resolve("one.parquet") + "\";")) {
			assertInstanceOf(ParquetConnection.class, c);
			assertTrue(c.isValid(0));
		}

		SQLException empty = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:parquet:URI=;"));
		assertEquals("URI connection property cannot be empty.", empty.getMessage());

		Path missing = dir.resolve("no-such-folder");
		SQLException absent = assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:parquet:URI=" + missing));
		assertTrue(absent.getMessage().contains(missing.toString()), absent.getMessage());
	}
}
