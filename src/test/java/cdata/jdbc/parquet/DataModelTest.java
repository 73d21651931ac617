/*
 * Writes one Parquet file through DuckDB with a struct column, a list of integers and a list of
 * structs. It then opens the folder once for each DataModel value and compares the driver's table
 * and column listing, and the rows it returns, against fixed text. The helpers turn results into
 * strings so that a whole listing compares in one assertEquals. Relational splits the list of
 * structs into a child table linked to its parent row. Document keeps nested values as JSON text.
 * FlattenedDocuments turns struct fields into columns and repeats the row once per list element.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * J7: on a file with a struct, a list of numbers and a list of structs, each DataModel lists its
 * tables and columns and returns the nested values in its shape.
 */
class DataModelTest {
	@TempDir
	Path dir;

	/**
	 * Each row becomes name=value pairs joined by " | ". Every column is read with getString, so a
	 * SQL NULL prints as null. Column names come from the result metadata, so the expected text
	 * also checks generated names such as nest:_id.
	 */
	private static List<String> rows(Connection c, String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.append(i > 1 ? " | " : "").append(md.getColumnName(i)).append('=').append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/**
	 * Returns the table names first and then every table.column:type entry, in the order the
	 * driver gives them. A null types argument to getTables asks for every table type.
	 */
	private static List<String> metadata(Connection c) throws Exception {
		List<String> names = new ArrayList<>();
		try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
		}
		try (ResultSet rs = c.getMetaData().getColumns(null, null, "%", null)) {
			while (rs.next())
				names.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
		}
		return names;
	}

	/**
	 * URI is the folder, not the file, so nest.parquet shows up as table nest.
	 */
	private Connection open(String model) throws Exception {
		return DriverManager.getConnection("jdbc:parquet:URI=" + dir + ";DataModel=" + model);
	}

	@Test
	void eachDataModelShapesTheNestedValues() throws Exception {
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			// Row 2 holds a NULL struct and an empty list, so each model is also checked on how it
			// prints those cases: null and [].
			st.execute("COPY (SELECT * FROM (VALUES (1, {'a': 10, 'b': 'x'}, [1, 2], [{'k': 'p', 'v': 5}, {'k': 'q', 'v': 6}]),"
					+ " (2, NULL, [], [{'k': 'r', 'v': 7}])) t(id, s, l, items)) TO '" + dir.resolve("nest.parquet") + "' (FORMAT PARQUET)");
		}

		try (Connection c = open("Relational")) {
			// In Relational the parent gets a generated _id column. The child table nest.items
			// gets its own _id plus nest:_id, which carries the parent's _id. The list of integers
			// stays a single VARCHAR column of JSON.
			assertEquals(List.of("nest", "nest.items", "nest._id:INTEGER", "nest.id:INTEGER", "nest.s:VARCHAR", "nest.l:VARCHAR",
					"nest.items:VARCHAR", "nest.items._id:INTEGER", "nest.items.nest:_id:INTEGER", "nest.items.k:VARCHAR",
					"nest.items.v:INTEGER"), metadata(c));
			assertEquals(List.of(
					"_id=1 | id=1 | s={\"a\":\"10\",\"b\":\"x\"} | l=[\"1\",\"2\"] | items=[{\"k\":\"p\",\"v\":\"5\"},{\"k\":\"q\",\"v\":\"6\"}]",
					"_id=2 | id=2 | s=null | l=[] | items=[{\"k\":\"r\",\"v\":\"7\"}]"), rows(c, "SELECT * FROM nest"));
			// Child _id runs 1 to 3 across all parents, while nest:_id is 1 for both elements of
			// parent 1. The brackets quote a table name that contains a dot.
			assertEquals(List.of("_id=1 | nest:_id=1 | k=p | v=5", "_id=2 | nest:_id=1 | k=q | v=6", "_id=3 | nest:_id=2 | k=r | v=7"),
					rows(c, "SELECT * FROM [nest.items]"));
		}

		try (Connection c = open("Document")) {
			// Document has no generated _id columns and no child table. Each WHERE picks a single
			// row, so the NULL and empty values are checked apart from the filled ones.
			assertEquals(List.of("nest", "nest.id:INTEGER", "nest.s:VARCHAR", "nest.l:VARCHAR", "nest.items:VARCHAR"), metadata(c));
			assertEquals(List.of("id=2 | s=null | l=[]"), rows(c, "SELECT id, s, l FROM nest WHERE id = 2"));
			assertEquals(List.of("s={\"a\":\"10\",\"b\":\"x\"} | items=[{\"k\":\"p\",\"v\":\"5\"},{\"k\":\"q\",\"v\":\"6\"}]"),
					rows(c, "SELECT s, items FROM nest WHERE id = 1"));
		}

		try (Connection c = open("FlattenedDocuments")) {
			// Here struct fields keep their own types, so s.a is INTEGER rather than VARCHAR,
			// while the list of numbers stays JSON text. The parent row id is named parquet:_id.
			assertEquals(List.of("nest", "nest.parquet:_id:INTEGER", "nest.id:INTEGER", "nest.s.a:INTEGER", "nest.s.b:VARCHAR",
					"nest.l:VARCHAR", "nest.items:_id:INTEGER", "nest.items.k:VARCHAR", "nest.items.v:INTEGER"), metadata(c));
			// One row per element of the list of structs; the struct's fields are columns of their own.
			assertEquals(List.of(
					"parquet:_id=1 | id=1 | s.a=10 | s.b=x | l=[\"1\",\"2\"] | items:_id=1 | items.k=p | items.v=5",
					"parquet:_id=1 | id=1 | s.a=10 | s.b=x | l=[\"1\",\"2\"] | items:_id=2 | items.k=q | items.v=6"),
					rows(c, "SELECT * FROM nest WHERE id = 1"));
		}
	}
}
