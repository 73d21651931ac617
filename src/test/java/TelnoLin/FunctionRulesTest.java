/*
 * Runs SQL against a five-row table kept by MemoryTables. error returns a failing query's message,
 * execute returns a QueryResult with typed columns, and rows returns plain row lists. requests
 * records the data requests sent, which lets the rewrite test check which columns are fetched.
 */
package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of functions and expressions: argument errors, the types of results, the variance
 * aliases, and the rewrite pass (items without a column, aliases, catalog qualifiers); those that
 * FunctionsTest checks through the driver aside.
 */
class FunctionRulesTest {
	/**
	 * Row 3 has a NULL score, and names b and c each appear twice, as the variance and HAVING
	 * cases need.
	 */
	private final MemoryTables tables = new MemoryTables().table("t", new Object[][] { { 1, "a", 2.0 }, { 2, "b", 4.0 },
			{ 3, "b", null }, { 4, "c", 4.0 }, { 5, "c", 9.0 } }, "id INTEGER", "name VARCHAR", "score DOUBLE");

	@Test
	void aWrongArgumentCountOrTypeFailsNamingTheProblem() {
		assertEquals("You must set one parameter.", tables.error("SELECT SIN(1, 2) FROM t"));
		assertEquals("Invalid CAST expression.", tables.error("SELECT CAST(id) FROM t"));
		assertTrue(tables.error("SELECT CAST(name AS INT) FROM t").contains("'a' can't be converted to int"));
		assertEquals("Unknown datatype: FOO.", tables.error("SELECT CAST(1 AS FOO)"));
		// id - 1 is zero on the row with id 1, so the error rises while rows are evaluated.
		assertTrue(tables.error("SELECT 1 / (id - 1) FROM t").contains("Division by zero"));
	}

	@Test
	void resultsTakeTheTypeTheirOperandsGive() throws Exception {
		// 7 / 2 stays an integer (3), and 'a' + 1 joins as text. A CASE mixing 1 and 2.5 is
		// DECIMAL, so THEN 1 yields BigDecimal 1. A CASE with no match and no ELSE yields NULL
		// typed VARCHAR.
		QueryResult r = tables.execute("SELECT 7 / 2, 7.0 / 2, 'a' + 1, id * score, CASE WHEN id = 1 THEN 1 ELSE 2.5 END,"
				+ " GREATEST(id, 1.5), CASE id WHEN 9 THEN 'x' END FROM t WHERE id = 1");
		List<Integer> types = new ArrayList<Integer>();
		for (ColumnInfo c : r.getColumns())
			types.add(c.getDataType());
		assertEquals(Arrays.asList(Types.INTEGER, Types.DECIMAL, Types.VARCHAR, Types.DOUBLE, Types.DECIMAL, Types.DECIMAL,
				Types.VARCHAR), types);
		assertEquals(Arrays.asList(3, new BigDecimal("3.5"), "a1", 2.0, new BigDecimal("1"), new BigDecimal("1.5"), null),
				Arrays.asList(r.getRows().get(0)));
	}

	@Test
	void varianceAliasesArePopulationFiguresOverTheValuesThatAreNotNull() throws Exception {
		// scores 2, 4, 4, 9 and a NULL: mean 4.75, squared deviations 7.5625 + 0.5625 * 2 + 18.0625 = 26.75
		List<Object> row = tables.rows("SELECT STDDEV_POP(score), VARP(DISTINCT score) FROM t").get(0);
		// The divisor is 4, the number of non-NULL scores, not the 5 rows.
		assertEquals(Math.sqrt(26.75 / 4), (Double) row.get(0), 1e-12);
		assertEquals(26.0 / 3, (Double) row.get(1), 1e-12); // 2, 4, 9: mean 5, squared deviations 9 + 1 + 16
		// A single value has variance 0.0, and only a NULL score leaves STDDEV NULL.
		assertEquals(Arrays.asList(Arrays.asList(0.0, null)), tables.rows("SELECT VARIANCE(id), STDDEV(score) FROM t WHERE id = 3"));
	}

	@Test
	void theRewritePassKeepsItemsInPlaceAndResolvesAliasesAndQualifiers() throws Exception {
		assertEquals(Arrays.asList(Arrays.asList("x", 1, 2), Arrays.asList("x", 2, 2)),
				tables.rows("SELECT 'x', id, 1 + 1 AS two FROM t WHERE id < 3"));
		// the data request names no item without a column
		assertTrue(tables.requests.get(0).startsWith("SELECT id FROM t"), tables.requests.get(0));
		// An item without a column still gives one result per table row.
		assertEquals(5, tables.rows("SELECT 1 FROM t").size());
		// The alias d is usable later in the same list: 2 * 2 = 4, then 4 + 1 = 5.
		assertEquals(Arrays.asList(Arrays.asList(4, 5)), tables.rows("SELECT id * 2 AS d, d + 1 FROM t WHERE id = 2"));
		// HAVING refers to the alias n, and name a, counted once, is dropped.
		assertEquals(Arrays.asList(Arrays.asList("b", 2L), Arrays.asList("c", 2L)),
				tables.rows("SELECT name, COUNT(*) AS n FROM t GROUP BY name HAVING n > 1 ORDER BY name"));
		// The catalog and schema qualifiers resolve to table t, and t.id names the same column.
		assertEquals(Arrays.asList(Arrays.asList(3)), tables.rows("SELECT Cat.Sch.t.id FROM Cat.Sch.t WHERE t.id = 3"));
	}
}
