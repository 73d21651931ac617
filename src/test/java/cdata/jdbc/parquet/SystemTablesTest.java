/*
 * Creates a one-row orders Parquet file with DuckDB and inserts a second row through the driver.
 * It then checks what sys_identity reports, runs sys_clearmetadatacache, finds no index rows, and
 * expects both licence procedures to refuse without writing a file. Afterwards it writes a schema
 * file declaring id as a key and opens a new connection with Location set to that file's folder.
 * Through that connection, getIndexInfo, sys_indexes and getTables must report the key and the
 * single table.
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

import static org.junit.jupiter.api.Assertions.*;

/**
 * J11: sys_identity tells of the last INSERT; the indexes of a table whose schema file declares a
 * key; sys_clearmetadatacache runs; both licence procedures refuse and write no licence file.
 */
class SystemTablesTest {
	/**
	 * A fresh temporary folder for this test, holding the data file, the schemas folder and the
	 * licence path.
	 */
	@TempDir
	Path dir;

	@Test
	void systemTablesAndProcedures() throws Exception {
		// The schemas folder exists from the start, but orders.rsd is written only after the first
		// connection closes, so the first connection sees no key.
		Files.createDirectories(dir.resolve("schemas"));
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT 1 AS id, 'a' AS name) TO '" + dir.resolve("orders.parquet") + "' (FORMAT PARQUET)");
		}
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir); Statement st = c.createStatement()) {
			// executeUpdate must report exactly one affected row for a single-row INSERT.
			assertEquals(1, st.executeUpdate("INSERT INTO orders (id, name) VALUES (2, 'b')"));
			// sys_identity must hold exactly one row for the last INSERT: the inserted id 2, batch
			// 1 and the operation INSERTED.
			try (ResultSet rs = st.executeQuery("SELECT Id, Batch, Operation FROM sys_identity")) {
				assertTrue(rs.next());
				assertEquals("2", rs.getString("Id"));
				assertEquals("1", rs.getString("Batch"));
				assertEquals("INSERTED", rs.getString("Operation"));
				assertFalse(rs.next());
			}
			st.execute("EXEC sys_clearmetadatacache CacheType='All'");
			try (ResultSet rs = st.executeQuery("SELECT * FROM sys_indexes WHERE TableName='orders'")) {
				assertEquals("IndexName", rs.getMetaData().getColumnName(1));
				// Without a declared key, sys_indexes still exposes its nine columns but must
				// return no rows.
				assertEquals(9, rs.getMetaData().getColumnCount());
				assertFalse(rs.next());
			}

			Path license = dir.resolve("license.lic");
			// Each licence procedure must throw the same refusal, and the check after the loop
			// confirms that neither created the file at FileLocation.
			for (String sql : new String[] { "EXEC SYS_ACTIVATELICENSE ProductKey='ABCD-1234', FileLocation='" + license + "'",
					"EXEC SYS_INSTALLTRIALLICENSE Name='n', Email='n@example.com', FileLocation='" + license + "'" }) {
				SQLException refused = assertThrows(SQLException.class, () -> st.execute(sql));
				assertTrue(refused.getMessage().contains("license can't be installed"), refused.getMessage());
			}
			assertFalse(Files.exists(license));
		}

		// The schema file marks id with key="true" and name without one, so exactly one index
		// column is expected.
		Files.writeString(dir.resolve("schemas/orders.rsd"), "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">"
				+ "<rsb:info title=\"orders\"><attr name=\"id\" xs:type=\"int\" key=\"true\" /><attr name=\"name\" xs:type=\"string\" />"
				+ "</rsb:info></rsb:script>");
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir + ";Location=" + dir.resolve("schemas"));
				Statement st = c.createStatement()) {
			// With unique=true requested, the key must come back as one unique index on id.
			try (ResultSet rs = c.getMetaData().getIndexInfo(null, null, "orders", true, false)) {
				assertTrue(rs.next());
				assertEquals("id", rs.getString("COLUMN_NAME"));
				assertFalse(rs.getBoolean("NON_UNIQUE"));
				assertFalse(rs.next());
			}
			try (ResultSet rs = st.executeQuery("SELECT ColumnName, IsPrimary FROM sys_indexes WHERE TableName='orders'")) {
				assertTrue(rs.next());
				assertEquals("id", rs.getString(1));
				assertTrue(rs.getBoolean(2));
				assertFalse(rs.next());
			}
			// Only orders must be listed as a table. The schemas folder and the .rsd file inside
			// the URI folder must not appear as tables.
			try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
				assertTrue(rs.next());
				assertEquals("orders", rs.getString("TABLE_NAME"));
				assertFalse(rs.next());
			}
		}
	}
}
