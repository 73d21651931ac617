/*
 * Runs SELECT statements through MemoryTables.rows against one five-row table t and compares the
 * result lists, mostly by first column through ids. The rows hold a null in each of id, name and
 * score, so each test can show how the engine treats unknown values in WHERE, IN, LIKE, GROUP BY,
 * HAVING, ORDER BY and aggregates. MemoryTables also records the data request the engine sends,
 * which the last test reads back.
 */
package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The SELECT rules of the SQL engine, over a table of MemoryTables (the failures and the binding
 * that ReadTest checks through the driver aside).
 */
class SqlEngineTest {
	/**
	 * Rows in order: 1 alpha 1.5, 2 beta with no score, 3 with no name, 4 Alpha.x, and gamma with
	 * no id and score 2.0; each expected list below is read off these.
	 */
	private final MemoryTables tables = new MemoryTables().table("t", new Object[][] { { 1, "alpha", 1.5 }, { 2, "beta", null },
			{ 3, null, 3.0 }, { 4, "Alpha.x", 4.0 }, { null, "gamma", 2.0 } }, "id INTEGER", "name VARCHAR", "score DOUBLE");

	/**
	 * Keeps the first column of each row in result order, so a row with a null id shows up as null
	 * rather than being dropped.
	 */
	private List<Object> ids(String sql, Object... params) throws ActionException {
		List<Object> ids = new ArrayList<Object>();
		for (List<Object> row : tables.rows(sql, params))
			ids.add(row.get(0));
		return ids;
	}

	@Test
	void andBindsTighterThanOrAndNotTighterThanAnd() throws Exception {
		// Read as id = 1 OR (id > 2 AND score > 3): row 3 fails on 3.0 > 3, which leaves 1 and 4.
		assertEquals(Arrays.asList(1, 4), ids("SELECT id FROM t WHERE id = 1 OR id > 2 AND score > 3"));
		// The null-id row makes the OR unknown and is left out; row 4 drops because NOT 4.0 > 3 is
		// false.
		assertEquals(Arrays.asList(1, 3), ids("SELECT id FROM t WHERE (id = 1 OR id > 2) AND NOT score > 3"));
		assertEquals(Arrays.asList(4), ids("SELECT id FROM t WHERE NOT id < 2 AND NOT id = 2 AND score > 3.5"));
	}

	@Test
	void nullIsUnknownInComparisonsAndIn() throws Exception {
		// Row 2's null score is unknown and dropped; the null-id row fails because 2.0 > 2 is
		// false.
		assertEquals(Arrays.asList(3, 4), ids("SELECT id FROM t WHERE score > 2"));
		assertEquals(Arrays.asList(1, 3, 4), ids("SELECT id FROM t WHERE score <> 2"));
		// For id 2, 2 = 1 is false and 2 = NULL unknown, so IN is unknown rather than false; only
		// id 1 is true.
		assertEquals(Arrays.asList(1), ids("SELECT id FROM t WHERE id IN (1, NULL)"));
		// NOT leaves unknown as unknown and turns id 1's true to false, so no row passes.
		assertEquals(Arrays.asList(), ids("SELECT id FROM t WHERE NOT id IN (1, NULL)"));
		// With no NULL in the list the other ids are plainly true, while the null id stays
		// unknown.
		assertEquals(Arrays.asList(2, 3, 4), ids("SELECT id FROM t WHERE id NOT IN (1)"));
		assertEquals(Arrays.asList(1, 2, 4), ids("SELECT id FROM t WHERE name IS NOT NULL AND id IS NOT NULL"));
	}

	@Test
	void likeMatchesWildcardsWithoutRegardToCase() throws Exception {
		// Matches alpha and Alpha.x even though the pattern is upper case.
		assertEquals(Arrays.asList(1, 4), ids("SELECT id FROM t WHERE name LIKE 'ALPHA%'"));
		// The dot is literal; only % is a wildcard.
		assertEquals(Arrays.asList(4), ids("SELECT id FROM t WHERE name LIKE '%a.x'"));
		// The dot in 'b.ta' doesn't stand for e and * is no wildcard, so neither beta nor alpha
		// matches.
		assertEquals(Arrays.asList(), ids("SELECT id FROM t WHERE name LIKE 'b.ta' OR name LIKE 'alpha*'"));
		// alpha, beta and gamma end in a, and row 3's null name makes NOT LIKE unknown, so only
		// Alpha.x remains.
		assertEquals(Arrays.asList(4), ids("SELECT id FROM t WHERE name NOT LIKE '%a' AND id > 0"));
	}

	@Test
	void aggregatesSkipNullsAndNullsFormOneGroup() throws Exception {
		// COUNT gives Long and MIN keeps the column's Integer; AVG divides 1.5 + 3.0 + 4.0 + 2.0 =
		// 10.5 by the 4 non-null scores, giving 2.625.
		assertEquals(Arrays.asList(Arrays.asList(5L, 4L, 2.625, 1)),
				tables.rows("SELECT COUNT(*), COUNT(score), AVG(score), MIN(id) FROM t"));
		// With no row left, an aggregate query still yields one row: a count of 0, and null for
		// SUM and MAX.
		assertEquals(Arrays.asList(Arrays.asList(0L, null, null)),
				tables.rows("SELECT COUNT(*), SUM(id), MAX(name) FROM t WHERE id > 9"));
		// score > 2 is null for row 2, false for 1.5 and 2.0, and true for 3.0 and 4.0; the
		// null-id row counts in the false group for COUNT(*) but not for COUNT(id), and ORDER BY 1
		// puts the null key first.
		assertEquals(Arrays.asList(Arrays.asList(null, 1L, 1L), Arrays.asList(false, 2L, 1L), Arrays.asList(true, 2L, 2L)),
				tables.rows("SELECT score > 2, COUNT(*) AS n, COUNT(id) FROM t GROUP BY score > 2 ORDER BY 1"));
		// The null group has COUNT(id) 1 but MIN(id) 2, so only the false group, with MIN(id) 1,
		// passes; HAVING can use aggregates that are not in the select list.
		assertEquals(Arrays.asList(Arrays.asList(false, 2L)),
				tables.rows("SELECT score > 2, COUNT(*) n FROM t GROUP BY score > 2 HAVING COUNT(id) = 1 AND MIN(id) < 2"));
	}

	@Test
	void orderPutsNullsFirstGoingUpAndLastGoingDown() throws Exception {
		// Row 2's null score sorts first, then 1.5, 2.0 (the null id), 3.0 and 4.0.
		assertEquals(Arrays.asList(2, 1, null, 3, 4), ids("SELECT id FROM t ORDER BY score"));
		// Sorting on the alias s reverses that order and puts the null score last.
		assertEquals(Arrays.asList(4, 3, null, 1, 2), ids("SELECT id, score AS s FROM t ORDER BY s DESC"));
		// ORDER BY 1 sorts on id itself, so the null id comes first before LIMIT keeps three rows.
		assertEquals(Arrays.asList(null, 1, 2), ids("SELECT id FROM t ORDER BY 1 LIMIT 3"));
		// The null name, alpha and Alpha.x fill the first three places and are skipped, which
		// leaves beta and gamma.
		assertEquals(Arrays.asList(2, null), ids("SELECT id FROM t ORDER BY name LIMIT 2 OFFSET 3"));
	}

	@Test
	void parametersBindByPosition() throws Exception {
		// The first two values fill the IN list and the third fills LIMIT, in the order of the
		// markers.
		assertEquals(Arrays.asList(2, 3), ids("SELECT id FROM t WHERE id IN (?, ?) ORDER BY id LIMIT ?", 3, 2, 5));
		// Only one value is given for two markers, so the error names the unbound second one.
		String error = tables.error("SELECT id FROM t WHERE id = ? OR id = ?", 1);
		assertTrue(error.contains("?2"), error);
	}

	@Test
	void theDataRequestNamesTheColumnsUsed() throws Exception {
		ids("SELECT id FROM t WHERE score > 1");
		// Only the columns the query needs, id and score, are requested, and the WHERE column is
		// qualified by the table name.
		assertEquals(Arrays.asList("SELECT id, score FROM t WHERE t.score > 1"), tables.requests);
	}
}
