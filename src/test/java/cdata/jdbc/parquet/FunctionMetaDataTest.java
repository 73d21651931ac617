/*
 * Checks the function-related calls of DatabaseMetaData in two phases. With no Location set,
 * getFunctions, getFunctionColumns, getBestRowIdentifier and getSuperTables must each return no
 * rows while still carrying exactly the JDBC column names, in order. Then sys_functions.rsd and
 * sys_functionparameters.rsd are written into a scripts folder, which is passed as Location. The
 * driver must then list the one function those scripts push, filter it by name pattern, and report
 * its three parameters. Each parameter must carry the JDBC column type that matches its Direction
 * and Types.INTEGER for the data type name int.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/**
 * DatabaseMetaData.getFunctions and getFunctionColumns list what the sys_functions and
 * sys_functionparameters scripts in Location give; without them, these and getBestRowIdentifier and
 * getSuperTables are empty result sets with their JDBC columns.
 */
class FunctionMetaDataTest {
	@TempDir
	Path dir;

	/**
	 * Shared opening tag. Each script built below starts with it and ends with the matching
	 * closing tag.
	 */
	private static final String NS = "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">";

	/**
	 * Compares the column count and then each name in order, using i + 1 because JDBC columns are
	 * 1-based. It finally requires the result set to have no rows.
	 */
	private static void assertColumns(ResultSet rs, String... names) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(names.length, md.getColumnCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], md.getColumnName(i + 1));
		assertFalse(rs.next());
	}

	@Test
	void functionsComeFromTheScriptsAndTheRestIsEmpty() throws Exception {
		// Data and scripts live in separate folders: URI points at data, and Location points at
		// scripts.
		Files.createDirectories(dir.resolve("data"));
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT 1 AS id) TO '" + dir.resolve("data/orders.parquet") + "' (FORMAT PARQUET)");
		}
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir.resolve("data"))) {
			DatabaseMetaData md = c.getMetaData();
			assertColumns(md.getFunctions(null, null, "%"), "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS",
					"FUNCTION_TYPE", "SPECIFIC_NAME");
			assertColumns(md.getFunctionColumns(null, null, "%", "%"), "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME",
					"COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE",
					"REMARKS", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
			// orders is a real table here, so an empty best-row result is not explained by an
			// unknown table name.
			assertColumns(md.getBestRowIdentifier(null, null, "orders", DatabaseMetaData.bestRowSession, true), "SCOPE",
					"COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN");
			assertColumns(md.getSuperTables(null, null, "%"), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME");
		}

		Path location = Files.createDirectories(dir.resolve("scripts"));
		// Each rsb:set fills one attribute and rsb:push emits one row. This script therefore
		// yields one function, Twice, whose Description becomes REMARKS.
		Files.writeString(location.resolve("sys_functions.rsd"), NS + "<rsb:set attr=\"FunctionName\" value=\"Twice\" />"
				+ "<rsb:set attr=\"Description\" value=\"Doubles.\" /><rsb:push item=\"_input\" /></rsb:script>");
		StringBuilder params = new StringBuilder(NS);
		// Pushes one row per parameter in the order x, y, r, with Directions IN, OUT and
		// RESULT_COLUMN. The loop over getFunctionColumns below expects rows in this same order.
		for (String[] p : new String[][] { { "x", "IN" }, { "y", "OUT" }, { "r", "RESULT_COLUMN" } })
			params.append("<rsb:set attr=\"FunctionName\" value=\"Twice\" /><rsb:set attr=\"ParameterName\" value=\"").append(p[0])
					.append("\" /><rsb:set attr=\"Direction\" value=\"").append(p[1])
					.append("\" /><rsb:set attr=\"DataTypeName\" value=\"int\" /><rsb:push item=\"_input\" />");
		Files.writeString(location.resolve("sys_functionparameters.rsd"), params + "</rsb:script>");
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir.resolve("data") + ";Location=" + location)) {
			try (ResultSet rs = c.getMetaData().getFunctions(null, null, "Tw%")) {
				assertTrue(rs.next());
				assertEquals("Twice", rs.getString("FUNCTION_NAME"));
				assertEquals("Doubles.", rs.getString("REMARKS"));
				assertFalse(rs.next());
			}
			// A pattern that matches no function gives an empty result, not an error.
			assertFalse(c.getMetaData().getFunctions(null, null, "Other%").next());
			try (ResultSet rs = c.getMetaData().getFunctionColumns(null, null, "Twice", "%")) {
				int[] expected = { DatabaseMetaData.functionColumnIn, DatabaseMetaData.functionColumnOut,
						DatabaseMetaData.functionColumnResult };
				// IN maps to functionColumnIn, OUT to functionColumnOut and RESULT_COLUMN to
				// functionColumnResult. The COLUMN_NAME is passed as the failure message, so a
				// mismatch shows which parameter failed.
				for (int i = 0; i < 3; i++) {
					assertTrue(rs.next());
					assertEquals(expected[i], rs.getInt("COLUMN_TYPE"), rs.getString("COLUMN_NAME"));
					assertEquals(java.sql.Types.INTEGER, rs.getInt("DATA_TYPE"));
				}
				assertFalse(rs.next());
			}
		}
	}
}
