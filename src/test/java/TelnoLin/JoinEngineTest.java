package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of JOIN and of subqueries that JoinsAndSubqueriesTest doesn't check through the
 * driver, over two tables of MemoryTables: c (id INTEGER, never NULL; code) and o (oid; cid
 * BIGINT, so the keys are compared across types; code), whose keys "Aa" and "BB" have the same
 * hash code.
 */
class JoinEngineTest {
	private final MemoryTables tables = new MemoryTables()
			.table("c", new Object[][] { { 1, "Aa", 4 }, { 2, "BB", 3 }, { 3, null, 2 }, { 4, "x", 1 } }, "id INTEGER NOT NULL",
					"code VARCHAR", "rank INTEGER NOT NULL")
			.table("o", new Object[][] { { 10, 1L, "BB" }, { 11, 1L, "Aa" }, { 12, 2L, null }, { 13, null, "BB" }, { 14, 9L, "2" } },
					"oid INTEGER", "cid BIGINT", "code VARCHAR");
	private final List<String> requests = tables.requests;

	private List<List<Object>> rows(String sql) throws ActionException {
		return tables.rows(sql);
	}

	private static List<List<Object>> expect(Object[]... rows) {
		List<List<Object>> result = new ArrayList<List<Object>>();
		for (Object[] row : rows)
			result.add(Arrays.asList(row));
		return result;
	}

	@Test
	void innerJoinPairsEqualKeysOfAnyType() throws Exception {
		// equal hash codes, different keys; a NULL key pairs with nothing
		assertEquals(expect(new Object[] { "BB", 10 }, new Object[] { "Aa", 11 }, new Object[] { "BB", 13 }),
				rows("SELECT c.code, o.oid FROM o INNER JOIN c ON o.code = c.code ORDER BY o.oid"));
		// keys of different types compare in the type of the indexed (left) rows' keys
		assertEquals(expect(new Object[] { 14, 2 }), rows("SELECT o.oid, c.id FROM o JOIN c ON o.code = c.id"));
	}

	@Test
	void theDataRequestsCarryTheJoinKeysAndTheWhereConstraints() throws Exception {
		rows("SELECT c.id, o.oid FROM c JOIN o ON c.id = o.cid WHERE (c.id > 1 AND c.id <= 3 OR c.id = 3) AND o.oid <> 12");
		assertEquals(Arrays.asList("SELECT id FROM c WHERE (c.id > 1 AND c.id <= 3)",
				"SELECT oid, cid FROM o WHERE (o.oid <> 12 AND o.cid IN ('1', '2', '3', '4'))"), requests);
		requests.clear();
		rows("SELECT x.code FROM c JOIN o x ON x.code = c.code WHERE c.id < 3 AND c.id > 0 AND c.id >= 0");
		assertEquals("SELECT id, code FROM c WHERE (c.id < 3 AND c.id > 0)", requests.get(0));
		// each key once, those of equal hash codes too
		assertTrue(requests.get(1).matches("SELECT code FROM o AS x WHERE x.code IN \\((('Aa'|'BB'|'x'|NULL)(, |\\)$)){4}")
				&& requests.get(1).contains("'Aa'") && requests.get(1).contains("'BB'"), requests.get(1));
		requests.clear();
		// the NOTs of an ON condition stand before its comparisons once rewritten, so its key is found
		assertEquals(expect(new Object[] { 1, 10 }, new Object[] { 1, 11 }),
				rows("SELECT c.id, o.oid FROM c JOIN o ON NOT (c.id <> o.cid OR NOT o.oid <= 11) ORDER BY 2"));
		assertEquals("SELECT oid, cid FROM o WHERE o.cid IN ('1', '2', '3', '4')", requests.get(1));
		requests.clear();
		// a LEFT JOIN keeps the rows the WHERE clause would filter from its right table
		rows("SELECT c.id FROM c LEFT JOIN o ON c.id = o.cid WHERE o.cid IS NULL OR o.cid > 5");
		assertEquals("SELECT cid FROM o WHERE o.cid IN ('1', '2', '3', '4')", requests.get(1));
	}

	@Test
	void subqueriesFilterRowsWithTheirValues() throws Exception {
		assertEquals(expect(), rows("SELECT id FROM c WHERE id NOT IN (SELECT cid FROM o)"));
		assertEquals(expect(new Object[] { 3 }, new Object[] { 4 }),
				rows("SELECT id FROM c x WHERE NOT EXISTS (SELECT 1 FROM o WHERE cid = x.id) ORDER BY id"));
		assertEquals(expect(new Object[] { 1, 2L }, new Object[] { 2, 1L }),
				rows("SELECT id, (SELECT COUNT(*) FROM o WHERE o.cid = c.id) AS n FROM c WHERE id < 3"));
		assertTrue(tables.error("SELECT id FROM c WHERE id = (SELECT cid FROM o)").contains("more than one row"));
	}

	@Test
	void minAndMaxOfAColumnWithoutNullsReadTheFirstRowInOrder() throws Exception {
		assertEquals(expect(new Object[] { 4 }), rows("SELECT MAX(id) AS m FROM c"));
		assertEquals("schema: SELECT id AS m FROM c ORDER BY id DESC LIMIT 1", requests.get(0));
		requests.clear();
		assertEquals(expect(new Object[] { 9L }), rows("SELECT MAX(cid) FROM o"));
		assertEquals(Arrays.asList("SELECT cid FROM o"), requests); // NULL may be a value: aggregated
		requests.clear();
		assertEquals(expect(new Object[] { 1, 1 }), rows("SELECT MIN(id), MIN(rank) FROM c"));
		assertEquals(Arrays.asList("SELECT id, rank FROM c"), requests); // two columns' order: aggregated
	}
}
