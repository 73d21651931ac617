/*
 * Writes t.parquet with three rows: the second has a NULL name, and the third has a day string
 * that is not a date. Queries then run through the driver and each returned value is checked. The
 * queries cover a SELECT with no FROM, scalar functions over columns, STRTODATE with a 12-hour
 * format, STRING_AGG with an empty value, and aggregates including STDDEV and variance. Three bad
 * calls must fail with messages that name the problem.
 */
package cdata.jdbc.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J6: SELECT without FROM answers expressions and functions; the first commit's SQL functions
 * answer over a Parquet table, the variance aliases give population numbers, and a bad call fails
 * naming what is wrong.
 */
class FunctionsTest {
	@TempDir
	Path dir;

	@Test
	void functionsAnswerWithAndWithoutATable() throws Exception {
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			st.execute("COPY (SELECT * FROM (VALUES (1, 'a', 1.5, '2024-03-05'), (2, NULL, 3.0, '2024-12-31'), (3, 'c', 4.5, 'bad'))"
					+ " v(id, name, score, day)) TO '" + dir.resolve("t.parquet") + "' (FORMAT PARQUET)");
		}
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT 1 + 2 * 3, 'a' || 'b', CASE WHEN 1 < 2 THEN 'yes' END,"
					+ " CAST('7' AS INT), GREATEST(3, 9, 4) AS g")) {
				assertTrue(rs.next());
				assertEquals(Arrays.asList(7, "ab", "yes", 7, 9), Arrays.asList(rs.getObject(1), rs.getObject(2),
						rs.getObject(3), rs.getObject(4), rs.getObject(5)));
				// The unaliased first expression is labelled Column0; an alias such as g is kept
				// as written.
				assertEquals("Column0", rs.getMetaData().getColumnLabel(1));
				assertEquals("g", rs.getMetaData().getColumnLabel(5));
			}
			List<List<Object>> rows = new ArrayList<List<Object>>();
			// For id 3 the day 'bad' does not match the format, so STRTODATE yields NULL instead
			// of failing. ISNULL turns row 2's NULL name into '?'.
			try (ResultSet rs = st.executeQuery("SELECT id, GREATEST(id, 2), STRTODATE(day, '%Y-%m-%d'), SIN(0), ISNULL(name, '?'),"
					+ " CAST(score AS DECIMAL(5, 1)), CASE id WHEN 1 THEN 'one' ELSE 'more' END FROM t ORDER BY id")) {
				// STRTODATE is typed TIMESTAMP even with a date-only format, so each date comes
				// back as midnight.
				assertEquals(Types.TIMESTAMP, rs.getMetaData().getColumnType(3));
				while (rs.next())
					rows.add(Arrays.asList(rs.getObject(1), rs.getObject(2), rs.getObject(3), rs.getObject(4), rs.getObject(5),
							rs.getObject(6), rs.getObject(7)));
			}
			// SIN(0) comes back as the string "0.0", not a Double. The DECIMAL(5, 1) cast yields
			// BigDecimal values with one decimal place.
			assertEquals(Arrays.asList(
					Arrays.asList(1, 2, Timestamp.valueOf("2024-03-05 00:00:00"), "0.0", "a", new BigDecimal("1.5"), "one"),
					Arrays.asList(2, 2, Timestamp.valueOf("2024-12-31 00:00:00"), "0.0", "?", new BigDecimal("3.0"), "more"),
					Arrays.asList(3, 3, null, "0.0", "c", new BigDecimal("4.5"), "more")), rows);
			// a 12-hour time with its AM/PM marker; an empty first value still gets its separator
			try (ResultSet rs = st.executeQuery("SELECT STRTODATE('2024-03-05 03:04:05 PM', '%Y-%m-%d %h:%i:%s %p'),"
					+ " STRING_AGG(CASE WHEN id = 1 THEN '' ELSE name END, '-') FROM t")) {
				assertTrue(rs.next());
				// The %p marker PM turns hour 03 under %h into 15.
				assertEquals(Timestamp.valueOf("2024-03-05 15:04:05"), rs.getObject(1));
				// Row 2's NULL name is skipped, so the result is the empty value, one '-', then
				// 'c'.
				assertEquals("-c", rs.getString(2));
			}
			// Scores 1.5, 3.0 and 4.5 have mean 3.0. Their squared deviations 2.25, 0 and 2.25 sum
			// to 4.5. Dividing by n = 3 gives variance 1.5 and STDDEV sqrt(1.5); dividing by n - 1
			// would give 2.25 instead.
			try (ResultSet rs = st.executeQuery("SELECT MIN(score), MAX(score), AVG(score), STDDEV(score), variance(score) FROM t")) {
				assertTrue(rs.next());
				assertEquals(1.5, rs.getDouble(1));
				assertEquals(4.5, rs.getDouble(2));
				assertEquals(3.0, rs.getDouble(3));
				assertEquals(Math.sqrt(1.5), rs.getDouble(4), 1e-12);
				assertEquals(1.5, rs.getDouble(5), 1e-12);
			}
			// A call with no arguments, a number function given text, and an unknown function name
			// each throw. The message must carry the function name or the reason.
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT GREATEST() FROM t")).getMessage()
					.contains("GREATEST"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT SIN(name) FROM t")).getMessage()
					.contains("not a valid number"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT NOPE(id) FROM t")).getMessage()
					.contains("NOPE"));
		}
	}
}
