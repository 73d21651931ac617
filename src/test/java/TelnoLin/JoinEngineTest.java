package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The rules of JOIN and of subqueries, over two tables that a small provider hands out as the
 * provider chain does: c (id INTEGER, never NULL; code) and o (oid; cid BIGINT, so the keys are
 * compared across types; code), whose keys "Aa" and "BB" have the same hash code.
 */
class JoinEngineTest {
	private static final ColumnInfo[] C = { column("c", 0, "id", Types.INTEGER, false), column("c", 1, "code", Types.VARCHAR, true),
			column("c", 2, "rank", Types.INTEGER, false) };
	private static final ColumnInfo[] O = { column("o", 0, "oid", Types.INTEGER, true), column("o", 1, "cid", Types.BIGINT, true),
			column("o", 2, "code", Types.VARCHAR, true) };
	private static final Object[][] C_ROWS = { { 1, "Aa", 4 }, { 2, "BB", 3 }, { 3, null, 2 }, { 4, "x", 1 } };
	private static final Object[][] O_ROWS = { { 10, 1L, "BB" }, { 11, 1L, "Aa" }, { 12, 2L, null }, { 13, null, "BB" }, { 14, 9L, "2" } };

	private final List<String> requests = new ArrayList<String>();
	private final SqlEngine engine = new SqlEngine(new Connection(new Properties()) {
		private final AbstractMetadataProvider provider = new AbstractMetadataProvider(this, null) {
			@Override
			public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) {
				return table.equalsIgnoreCase("c") ? C : table.equalsIgnoreCase("o") ? O : new ColumnInfo[0];
			}

			@Override
			public QueryResult executeCommand(CommandContext command, ParameterSet params, int requiredRows) {
				String table = command.getRequestInfo().getTableName();
				requests.add((requiredRows == RowLimits.SCHEMA_ONLY ? "schema: " : "") + command.getRequestInfo().getQuery().getText());
				List<Object[]> rows = new ArrayList<Object[]>();
				for (Object[] row : table.equalsIgnoreCase("c") ? C_ROWS : O_ROWS)
					if (requiredRows != RowLimits.SCHEMA_ONLY)
						rows.add(row.clone());
				return new ResultBuilder(null, null).setRows(table.equalsIgnoreCase("c") ? C : O, rows).build();
			}
		};

		@Override
		public AbstractMetadataProvider getProvider() {
			return provider;
		}
	});

	private static ColumnInfo column(String table, int ordinal, String name, int type, boolean nullable) {
		return new ColumnInfo(ordinal, null, null, table, name, type, 0, 10, 0, 10, false, false, false, nullable, false, false,
				false, null, null, null);
	}

	private List<List<Object>> rows(String sql) throws ActionException {
		List<List<Object>> result = new ArrayList<List<Object>>();
		for (Object[] row : engine.execute(sql, null, 0).getRows())
			result.add(Arrays.asList(row));
		return result;
	}

	private static List<List<Object>> expect(Object[]... rows) {
		List<List<Object>> result = new ArrayList<List<Object>>();
		for (Object[] row : rows)
			result.add(Arrays.asList(row));
		return result;
	}

	@Test
	void innerJoinPairsEqualKeysOfAnyTypeAndNoNulls() throws Exception {
		assertEquals(expect(new Object[] { 1, 10 }, new Object[] { 1, 11 }, new Object[] { 2, 12 }),
				rows("SELECT c.id, o.oid FROM c JOIN o ON c.id = o.cid ORDER BY 2"));
		// equal hash codes, different keys; a NULL key pairs with nothing
		assertEquals(expect(new Object[] { "BB", 10 }, new Object[] { "Aa", 11 }, new Object[] { "BB", 13 }),
				rows("SELECT c.code, o.oid FROM o INNER JOIN c ON o.code = c.code ORDER BY o.oid"));
		// keys of different types compare in the type of the indexed (left) rows' keys
		assertEquals(expect(new Object[] { 14, 2 }), rows("SELECT o.oid, c.id FROM o JOIN c ON o.code = c.id"));
		// the whole ON condition decides, not the key alone
		assertEquals(expect(new Object[] { 2, 12 }), rows("SELECT c.id, oid FROM c JOIN o ON o.cid = c.id AND oid > 11"));
	}

	@Test
	void leftJoinKeepsEachRowWithoutMatchOnce() throws Exception {
		assertEquals(expect(new Object[] { 1, 10 }, new Object[] { 1, 11 }, new Object[] { 2, 12 }, new Object[] { 3, null },
				new Object[] { 4, null }), rows("SELECT c.id, o.oid FROM c LEFT OUTER JOIN o ON c.id = o.cid ORDER BY 1, 2"));
		assertEquals(expect(new Object[] { 13, null }, new Object[] { 14, null }),
				rows("SELECT o.oid, c.id FROM o LEFT JOIN c ON c.id = o.cid WHERE c.id IS NULL ORDER BY 1"));
		// a third table joins to the rows of the first two
		assertEquals(expect(new Object[] { 10, 2 }, new Object[] { 11, 1 }, new Object[] { 12, null }),
				rows("SELECT a.oid, b.id FROM o a JOIN c ON c.id = a.cid LEFT JOIN c b ON b.code = a.code ORDER BY b.id DESC, 1"));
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
		assertEquals(expect(new Object[] { 1 }, new Object[] { 2 }), rows("SELECT id FROM c WHERE id IN (SELECT cid FROM o) ORDER BY id"));
		assertEquals(expect(), rows("SELECT id FROM c WHERE id NOT IN (SELECT cid FROM o)"));
		assertEquals(expect(new Object[] { 2 }, new Object[] { 1 }),
				rows("SELECT id FROM c WHERE EXISTS (SELECT oid FROM o WHERE o.cid = c.id AND o.code IS NULL OR o.code = c.code) ORDER BY 1 DESC"));
		assertEquals(expect(new Object[] { 3 }, new Object[] { 4 }),
				rows("SELECT id FROM c x WHERE NOT EXISTS (SELECT 1 FROM o WHERE cid = x.id) ORDER BY id"));
		assertEquals(expect(new Object[] { 14 }), rows("SELECT oid FROM o WHERE cid = (SELECT MAX(cid) FROM o)"));
		assertEquals(expect(new Object[] { 1, 2L }, new Object[] { 2, 1L }),
				rows("SELECT id, (SELECT COUNT(*) FROM o WHERE o.cid = c.id) AS n FROM c WHERE id < 3"));
		assertTrue(assertThrows(ActionException.class, () -> rows("SELECT id FROM c WHERE id = (SELECT cid FROM o)")).getMessage()
				.contains("more than one row"));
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
