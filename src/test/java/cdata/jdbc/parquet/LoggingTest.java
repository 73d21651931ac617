/*
 * Creates items.parquet with ids 1 to 3. run connects with a password, a Logfile and a Verbosity,
 * runs one query, and returns the log text. At verbosity 2 the log must hold the connect line, the
 * query and a row count of 2, with the password masked. At verbosity 1 none of those lines may
 * appear.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/** J15: Logfile and Verbosity log the connect, the query and its rows count; secrets are masked. */
class LoggingTest {
	@TempDir
	Path tmp;

	private String run(String verbosity) throws Exception {
		// Each verbosity writes its own file, so the second run never sees the first run's lines.
		Path log = tmp.resolve("v" + verbosity + ".log");
		String url = "jdbc:parquet:URI=" + tmp.resolve("data") + ";Password=S3cr3t-pw;Logfile=" + log + ";Verbosity="
				+ verbosity + ";";
		try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT id FROM items WHERE id > 1")) {
			while (rs.next())
				assertTrue(rs.getInt(1) > 1);
		}
		// A missing log reads as empty, which still satisfies the verbosity 1 check.
		return Files.exists(log) ? Files.readString(log) : "";
	}

	@Test
	void logsConnectQueryAndRowsAtTheVerbosityAndMasksThePassword() throws Exception {
		Files.createDirectories(tmp.resolve("data"));
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT * FROM range(1, 4) t(id)) TO '" + tmp.resolve("data/items.parquet")
					+ "' (FORMAT PARQUET)");
			st.execute("COPY (SELECT 'x' AS name) TO '" + tmp.resolve("data/names.parquet") + "' (FORMAT PARQUET)");
		}
		// ids 2 and 3 pass id > 1, hence Rows returned: 2.
		String info = run("2");
		assertTrue(info.contains("Connecting: "), info);
		assertTrue(info.contains("Executing query: SELECT id FROM items WHERE id > 1"), info);
		assertTrue(info.contains("Rows returned: 2"), info);
		assertFalse(info.contains("S3cr3t-pw"), info);
		assertTrue(info.contains("Password=********;"), info);

		String errorsOnly = run("1");
		assertFalse(errorsOnly.contains("Connecting: ") || errorsOnly.contains("Executing query") || errorsOnly.contains("Rows"),
				errorsOnly);
	}
}
