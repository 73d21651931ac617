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
 * J17: GenerateSchemaFiles writes a .rsd file per table into Location; the next connection lists
 * and queries the table through that file, also after a column in it is renamed; a malformed .rsd
 * file fails naming the file.
 */
class SchemaFilesTest {
	@TempDir
	Path dir;

	private String url(Path location, String more) {
		return "jdbc:parquet:URI=" + dir.resolve("data") + ";Location=" + location + ";" + more;
	}

	@Test
	void generatedSchemaFilesDefineTheTables() throws Exception {
		Files.createDirectories(dir.resolve("data"));
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT * FROM (VALUES (1, 'a'), (2, 'b')) t(id, name)) TO '" + dir.resolve("data/orders.parquet")
					+ "' (FORMAT PARQUET)");
		}
		Path schemas = dir.resolve("schemas");
		DriverManager.getConnection(url(schemas, "GenerateSchemaFiles=OnStart")).close();
		String rsd = Files.readString(schemas.resolve("orders.rsd"));
		assertTrue(rsd.contains("<attr name=\"id\" xs:type=\"int\"") && rsd.contains("<attr name=\"name\" xs:type=\"string\""), rsd);

		// OnUse writes a table's file once its columns are asked for.
		Path onUse = dir.resolve("onuse");
		try (Connection c = DriverManager.getConnection(url(onUse, "GenerateSchemaFiles=OnUse"))) {
			assertFalse(Files.exists(onUse.resolve("orders.rsd")));
			c.getMetaData().getColumns(null, null, "orders", null).close();
			assertTrue(Files.exists(onUse.resolve("orders.rsd")));
		}

		// A table's existing file is kept: the next connection uses it as edited.
		Files.writeString(schemas.resolve("orders.rsd"), rsd.replace("\"name\"", "\"label\""));
		try (Connection c = DriverManager.getConnection(url(schemas, "GenerateSchemaFiles=OnStart"))) {
			List<String> columns = new ArrayList<>();
			try (ResultSet rs = c.getMetaData().getColumns(null, null, "orders", null)) {
				while (rs.next())
					columns.add(rs.getString("COLUMN_NAME"));
			}
			assertEquals(List.of("id", "label"), columns);
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT id, label FROM orders ORDER BY id")) {
				assertEquals("label", rs.getMetaData().getColumnName(2));
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
				assertFalse(rs.next());
			}
			SQLException gone = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT name FROM orders"));
			assertTrue(gone.getMessage().contains("name"), gone.getMessage());
		}

		Files.writeString(schemas.resolve("broken.rsd"), "<rsb:script><rsb:info title=\"broken\">");
		try (Connection c = DriverManager.getConnection(url(schemas, ""))) {
			SQLException bad = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM broken"));
			assertTrue(bad.getMessage().contains("broken.rsd"), bad.getMessage());
		}
	}
}
