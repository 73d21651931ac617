/*
 * Writes one Parquet file with DuckDB once for the whole class, then checks that the driver
 * reports its column types and answers plain, grouped and parameterised queries with the same rows
 * that DuckDB reads from the file. The rows helper flattens any result set into comma-joined
 * strings. The numbers helper then normalises numeric text, so a difference in decimal scale
 * between the two engines does not count as a different answer. Queries on a missing column or
 * table must fail with a message that names it.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J3, J4, J5 on a file DuckDB writes with nulls, several row groups and dictionary pages: the driver
 * lists its columns and answers queries with DuckDB's rows (the codecs are ParquetFileReaderTest's).
 */
class ReadTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void write() throws Exception {
		// There are 3000 rows with ids 0 to 2999. city is null when i % 7 == 0 and otherwise city0
		// to city4, and grp is i % 3. For example i=12 gives city2, amount 3.00 and grp 0, while
		// i=14 gives a null city.
		String rows = "SELECT i AS id, CASE WHEN i % 7 = 0 THEN NULL ELSE 'city' || (i % 5) END AS city,"
				+ " i * 0.25 AS amount, CAST(i % 3 AS INTEGER) AS grp FROM range(3000) t(i)";
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			// ROW_GROUP_SIZE 1000 splits the 3000 rows into three row groups, so the driver's
			// reads must cross row-group boundaries.
			st.execute("COPY (" + rows + ") TO '" + dir.resolve("t.parquet") + "' (FORMAT PARQUET, ROW_GROUP_SIZE 1000)");
		}
	}

	private static Connection open() throws SQLException {
		return DriverManager.getConnection("jdbc:parquet:URI=" + dir);
	}

	/**
	 * Every column is read with getString. A SQL null becomes the text null through
	 * StringBuilder.append, so nulls still compare equal between the two engines.
	 */
	private static List<String> rows(ResultSet rs) throws SQLException {
		List<String> out = new ArrayList<>();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= n; i++)
				sb.append(i > 1 ? "," : "").append(rs.getString(i));
			out.add(sb.toString());
		}
		return out;
	}

	/** Numbers compared by value, so 1.50 and 1.5 are one answer. */
	private static List<String> numbers(List<String> rows) {
		List<String> out = new ArrayList<>();
		for (String row : rows) {
			StringBuilder sb = new StringBuilder();
			// The limit of -1 keeps trailing empty fields, so a row ending in an empty value keeps
			// its column count.
			for (String v : row.split(",", -1)) {
				try {
					// For example 1.50 becomes 1.5, 10 stays 10 and 0.00 becomes 0. Text such as
					// city3 or null throws NumberFormatException and is kept as it is.
					v = new BigDecimal(v).stripTrailingZeros().toPlainString();
				} catch (NumberFormatException notANumber) {
				}
				sb.append(sb.length() > 0 ? "," : "").append(v);
			}
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	void listsColumnsWithTheirTypes() throws Exception {
		try (Connection c = open(); ResultSet rs = c.getMetaData().getColumns(null, null, "t", null)) {
			Map<String, Integer> types = new TreeMap<>();
			while (rs.next())
				types.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
			// range() yields BIGINT ids, i * 0.25 yields a DECIMAL, and the CAST makes grp an
			// INTEGER.
			assertEquals(Map.of("id", Types.BIGINT, "city", Types.VARCHAR, "amount", Types.DECIMAL, "grp", Types.INTEGER), types);
		}
	}

	@Test
	void queriesLikeDuckDb() throws Exception {
		// LIKE 'city_' matches city followed by exactly one character. Ordered by id descending,
		// the first row is 2999,city4,749.75.
		String sql = "SELECT id, city, amount FROM %s WHERE id > 2 AND (city IS NULL OR city LIKE 'city_') ORDER BY id DESC LIMIT 3";
		String group = "SELECT grp, COUNT(*), COUNT(city), SUM(id), MIN(amount), MAX(amount) FROM %s GROUP BY grp ORDER BY grp";
		List<String> expected, expectedGroups;
		// DuckDB runs the same SQL on the quoted file path in place of the table name t, and its
		// rows become the expected answer.
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			String file = "'" + dir.resolve("t.parquet") + "'";
			expected = rows(st.executeQuery(String.format(sql, file)));
			expectedGroups = rows(st.executeQuery(String.format(group, file)));
		}
		try (Connection c = open(); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery(String.format(sql, "t"))) {
				ResultSetMetaData md = rs.getMetaData();
				assertEquals("amount", md.getColumnLabel(3));
				assertEquals(Types.DECIMAL, md.getColumnType(3));
				assertEquals(numbers(expected), numbers(rows(rs)));
			}
			// COUNT(city) skips the null cities, so it differs from COUNT(*) in every group.
			assertEquals(numbers(expectedGroups), numbers(rows(st.executeQuery(String.format(group, "t")))));
			SQLException column = assertThrows(SQLException.class, () -> st.executeQuery("SELECT nope FROM t"));
			assertTrue(column.getMessage().contains("nope"), column.getMessage());
			SQLException table = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM missing_table"));
			assertTrue(table.getMessage().contains("missing_table"), table.getMessage());
		}
	}

	@Test
	void bindsParameters() throws Exception {
		// grp = 1 and city = city4 need i ≡ 4 mod 15, which gives 4, 19, 34, 49, 64, 79 and 94
		// below 100. 49 is dropped because 49 % 7 == 0 makes its city null.
		try (Connection c = open(); PreparedStatement ps = c.prepareStatement(
				"SELECT id FROM t WHERE grp = ? AND city = ? AND id < ? ORDER BY id")) {
			ps.setInt(1, 1);
			ps.setString(2, "city4");
			ps.setLong(3, 100);
			try (ResultSet rs = ps.executeQuery()) {
				assertEquals(List.of("4", "19", "34", "64", "79", "94"), rows(rs));
			}
			// Only the second parameter is rebound, so grp = 1 and id < 100 still hold. That gives
			// i ≡ 10 mod 15, and 70 is dropped because its city is null.
			ps.setString(2, "city0");
			try (ResultSet rs = ps.executeQuery()) {
				assertEquals(List.of("10", "25", "40", "55", "85"), rows(rs));
			}
		}
	}
}
