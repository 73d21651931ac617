/*
 * Writes two Parquet files and one text file into a folder. It then checks that the driver lists
 * exactly orders and prices as tables, once through getTables and once by querying sys_tables.
 * Names are collected into sets, so their order does not matter.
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
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J2: each .parquet file of the folder is a table, in DatabaseMetaData.getTables and in sys_tables. */
class ListTablesTest {
	@TempDir
	Path dir;

	@Test
	void listsTheParquetFilesOfTheFolder() throws Exception {
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT 1 AS id, 'a' AS name) TO '" + dir.resolve("orders.parquet") + "' (FORMAT PARQUET)");
			st.execute("COPY (SELECT 2.5 AS price) TO '" + dir.resolve("prices.parquet") + "' (FORMAT PARQUET)");
		}
		// A non-Parquet file in the same folder must not become a table.
		Files.writeString(dir.resolve("notes.txt"), "not a table");

		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir)) {
			Set<String> fromMetaData = new TreeSet<>();
			try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
				while (rs.next())
					fromMetaData.add(rs.getString("TABLE_NAME"));
			}
			assertEquals(Set.of("orders", "prices"), fromMetaData);

			Set<String> fromSysTables = new TreeSet<>();
			// sys_tables names its column TableName, unlike TABLE_NAME in getTables.
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM sys_tables")) {
				while (rs.next())
					fromSysTables.add(rs.getString("TableName"));
			}
			assertEquals(Set.of("orders", "prices"), fromSysTables);
		}
	}
}
