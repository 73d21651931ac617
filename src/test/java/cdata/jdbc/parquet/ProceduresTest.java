/*
 * Checks that the driver's ListFiles procedure lists the Parquet files of a subfolder, both when
 * run as an EXEC statement and when called through a JDBC CallableStatement. The files are written
 * with an in-memory DuckDB connection into a temporary folder that the driver's URI points at. The
 * test then expects ListFiles and its parameters to appear in sys_procedures, sys_sps,
 * sys_spparams and DatabaseMetaData. It also expects an unknown procedure or parameter name to
 * fail with a message that names it. The files helper checks each result row and reduces the rows
 * to a FileName-to-TableName map, so both call styles are compared against one expected map.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

/**
 * J10: EXEC ListFiles and a CallableStatement list the Parquet files of a folder; sys_procedures
 * and DatabaseMetaData list ListFiles and its parameters; an unknown procedure or parameter fails
 * naming it.
 */
class ProceduresTest {
	/**
	 * JUnit injects a fresh temporary folder for each test method, and the driver connection uses
	 * it as its URI.
	 */
	@TempDir
	Path dir;

	/** FileName to TableName of the rows, checking the times are unix seconds and the sizes. */
	private static Map<String, String> files(ResultSet rs) throws Exception {
		// The column type is read from the metadata before any row, so it is checked even when the
		// result has no rows.
		assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(rs.findColumn("LastModified")));
		Map<String, String> files = new TreeMap<>();
		while (rs.next()) {
			files.put(rs.getString("FileName"), rs.getString("TableName"));
			// The time must exceed 1,000,000,000, and the URI must end with the file name, so each
			// URI names the file itself rather than its folder.
			assertTrue(rs.getLong("LastModified") > 1_000_000_000L && rs.getString("URI").endsWith(rs.getString("FileName")));
			// Path.of must be able to open the URI as a local path, and the reported Size must
			// equal that file's byte count on disk.
			assertEquals(Files.size(Path.of(rs.getString("URI"))), rs.getLong("Size"));
		}
		// Only FileName and TableName are kept, and Map equality ignores the order of entries, so
		// ListFiles may return rows in any order.
		return files;
	}

	@Test
	void listFilesRunsAndIsListed() throws Exception {
		Files.createDirectories(dir.resolve("sub"));
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			// One file sits at the top and two sit in sub, so Path='sub' must leave out
			// top.parquet.
			for (String f : new String[] { "top.parquet", "sub/a.parquet", "sub/b.parquet" })
				st.execute("COPY (SELECT 1 AS id) TO '" + dir.resolve(f) + "' (FORMAT PARQUET)");
		}
		// This file sits beside the Parquet files in sub, so only Mask='*.parquet' can keep it out
		// of the result.
		Files.writeString(dir.resolve("sub/notes.txt"), "not parquet");
		// TableName is expected to be the file name without its .parquet extension, for example
		// a.parquet gives a.
		Map<String, String> expected = Map.of("a.parquet", "a", "b.parquet", "b");

		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("EXEC ListFiles Path='sub', Mask='*.parquet'")) {
				assertEquals(expected, files(rs));
			}
			// In the call escape the parameters are positional, Mask first and Path second, which
			// is the reverse of the order written in the EXEC statement above.
			try (CallableStatement call = c.prepareCall("{call ListFiles(?, ?)}")) {
				call.setString(1, "*.parquet");
				call.setString(2, "sub");
				try (ResultSet rs = call.executeQuery()) {
					assertEquals(expected, files(rs));
				}
			}

			Set<String> procedures = new TreeSet<>();
			try (ResultSet rs = st.executeQuery("SELECT ProcedureName FROM sys_procedures")) {
				while (rs.next())
					procedures.add(rs.getString(1));
			}
			// The licence procedure that SystemTablesTest runs must not be listed here, even
			// though ListFiles is.
			assertTrue(procedures.contains("ListFiles") && !procedures.contains("SYS_ACTIVATELICENSE"), procedures.toString());
			procedures.clear();
			try (ResultSet rs = st.executeQuery("SELECT * FROM sys_sps")) {
				while (rs.next())
					procedures.add(rs.getString("ProcedureName"));
			}
			assertTrue(procedures.contains("ListFiles"), procedures.toString());
			Set<String> declared = new TreeSet<>();
			try (ResultSet rs = st.executeQuery("SELECT ParameterName, Direction FROM sys_spparams WHERE ProcedureName='ListFiles'")) {
				while (rs.next())
					declared.add(rs.getString(1) + " " + rs.getString(2));
			}
			// sys_spparams is expected to list result columns, with Direction RESULT_COLUMN,
			// alongside the IN parameters.
			assertTrue(declared.contains("Mask IN") && declared.contains("FileName RESULT_COLUMN"), declared.toString());
			// The pattern List% uses LIKE-style matching and must match exactly one procedure.
			try (ResultSet rs = c.getMetaData().getProcedures(null, null, "List%")) {
				assertTrue(rs.next());
				assertEquals("ListFiles", rs.getString("PROCEDURE_NAME"));
				assertFalse(rs.next());
			}
			Map<String, Integer> parameters = new TreeMap<>();
			try (ResultSet rs = c.getMetaData().getProcedureColumns(null, null, "ListFiles", null)) {
				while (rs.next())
					parameters.put(rs.getString("COLUMN_NAME"), rs.getInt("COLUMN_TYPE"));
			}
			// getProcedureColumns must map IN parameters and result columns onto the standard JDBC
			// COLUMN_TYPE constants.
			assertEquals(java.sql.DatabaseMetaData.procedureColumnIn, parameters.get("Path"));
			assertEquals(java.sql.DatabaseMetaData.procedureColumnIn, parameters.get("Mask"));
			assertEquals(java.sql.DatabaseMetaData.procedureColumnResult, parameters.get("FileName"));

			SQLException unknown = assertThrows(SQLException.class, () -> st.executeQuery("EXEC NoSuchProcedure"));
			assertTrue(unknown.getMessage().contains("NoSuchProcedure"), unknown.getMessage());
			// Folder is not one of ListFiles' parameters, and the error must name it.
			SQLException wrongName = assertThrows(SQLException.class, () -> st.executeQuery("EXEC ListFiles Folder='sub'"));
			assertTrue(wrongName.getMessage().contains("Folder"), wrongName.getMessage());
		}
	}
}
