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
 * The SELECT rules of the SQL engine, over a table that a small provider hands out as the
 * provider chain does: its columns from getColumns, its rows from a data request.
 */
class SqlEngineTest {
	private static final ColumnInfo[] COLUMNS = { column(0, "id", Types.INTEGER), column(1, "name", Types.VARCHAR),
			column(2, "score", Types.DOUBLE) };
	private static final Object[][] ROWS = { { 1, "alpha", 1.5 }, { 2, "beta", null }, { 3, null, 3.0 },
			{ 4, "Alpha.x", 4.0 }, { null, "gamma", 2.0 } };

	private final List<String> requests = new ArrayList<String>();
	private final SqlEngine engine = new SqlEngine(new Connection(new Properties()) {
		private final AbstractMetadataProvider provider = new AbstractMetadataProvider(this, null) {
			@Override
			public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) {
				return table.equalsIgnoreCase("t") ? COLUMNS : new ColumnInfo[0];
			}

			@Override
			public QueryResult executeCommand(CommandContext command, ParameterSet params, int requiredRows) {
				requests.add(command.getRequestInfo().getQuery().getText());
				if (!command.getRequestInfo().getTableName().equalsIgnoreCase("t"))
					return null;
				List<Object[]> rows = new ArrayList<Object[]>();
				for (Object[] row : ROWS)
					rows.add(row.clone());
				return new ResultBuilder(null, null).setRows(COLUMNS, rows).build();
			}
		};

		@Override
		public AbstractMetadataProvider getProvider() {
			return provider;
		}
	});

	private static ColumnInfo column(int ordinal, String name, int type) {
		return new ColumnInfo(ordinal, null, null, "t", name, type, 0, 10, 0, 10, false, false, false, true, false, false,
				false, null, null, null);
	}

	private List<List<Object>> rows(String sql, Object... params) throws ActionException {
		List<List<Object>> result = new ArrayList<List<Object>>();
		for (Object[] row : engine.execute(sql, params, 0).getRows())
			result.add(Arrays.asList(row));
		return result;
	}

	private List<Object> ids(String sql, Object... params) throws ActionException {
		List<Object> ids = new ArrayList<Object>();
		for (List<Object> row : rows(sql, params))
			ids.add(row.get(0));
		return ids;
	}

	@Test
	void andBindsTighterThanOrAndNotTighterThanAnd() throws Exception {
		assertEquals(Arrays.asList(1, 4), ids("SELECT id FROM t WHERE id = 1 OR id > 2 AND score > 3"));
		assertEquals(Arrays.asList(1, 3), ids("SELECT id FROM t WHERE (id = 1 OR id > 2) AND NOT score > 3"));
		assertEquals(Arrays.asList(4), ids("SELECT id FROM t WHERE NOT id < 2 AND NOT id = 2 AND score > 3.5"));
	}

	@Test
	void nullIsUnknownInComparisonsAndIn() throws Exception {
		assertEquals(Arrays.asList(3, 4), ids("SELECT id FROM t WHERE score > 2"));
		assertEquals(Arrays.asList(1, 3, 4), ids("SELECT id FROM t WHERE score <> 2"));
		assertEquals(Arrays.asList(1), ids("SELECT id FROM t WHERE id IN (1, NULL)"));
		assertEquals(Arrays.asList(), ids("SELECT id FROM t WHERE NOT id IN (1, NULL)"));
		assertEquals(Arrays.asList(2, 3, 4), ids("SELECT id FROM t WHERE id NOT IN (1)"));
		assertEquals(Arrays.asList(2), ids("SELECT id FROM t WHERE score IS NULL"));
		assertEquals(Arrays.asList(1, 2, 4), ids("SELECT id FROM t WHERE name IS NOT NULL AND id IS NOT NULL"));
	}

	@Test
	void likeMatchesWildcardsWithoutRegardToCase() throws Exception {
		assertEquals(Arrays.asList(1, 4), ids("SELECT id FROM t WHERE name LIKE 'ALPHA%'"));
		assertEquals(Arrays.asList(2), ids("SELECT id FROM t WHERE name LIKE '_eta'"));
		assertEquals(Arrays.asList(4), ids("SELECT id FROM t WHERE name LIKE '%a.x'"));
		assertEquals(Arrays.asList(), ids("SELECT id FROM t WHERE name LIKE 'b.ta' OR name LIKE 'alpha*'"));
		assertEquals(Arrays.asList(4), ids("SELECT id FROM t WHERE name NOT LIKE '%a' AND id > 0"));
	}

	@Test
	void aggregatesSkipNullsAndNullsFormOneGroup() throws Exception {
		assertEquals(Arrays.asList(Arrays.asList(5L, 4L, 10.5, 2.625, 1, 4.0)),
				rows("SELECT COUNT(*), COUNT(score), SUM(score), AVG(score), MIN(id), MAX(score) FROM t"));
		assertEquals(Arrays.asList(Arrays.asList(0L, null, null)),
				rows("SELECT COUNT(*), SUM(id), MAX(name) FROM t WHERE id > 9"));
		assertEquals(Arrays.asList(Arrays.asList(null, 1L, 1L), Arrays.asList(false, 2L, 1L), Arrays.asList(true, 2L, 2L)),
				rows("SELECT score > 2, COUNT(*) AS n, COUNT(id) FROM t GROUP BY score > 2 ORDER BY 1"));
		assertEquals(Arrays.asList(Arrays.asList(false, 2L)),
				rows("SELECT score > 2, COUNT(*) n FROM t GROUP BY score > 2 HAVING COUNT(id) = 1 AND MIN(id) < 2"));
	}

	@Test
	void orderPutsNullsFirstGoingUpAndLastGoingDown() throws Exception {
		assertEquals(Arrays.asList(2, 1, null, 3, 4), ids("SELECT id FROM t ORDER BY score"));
		assertEquals(Arrays.asList(4, 3, null, 1, 2), ids("SELECT id, score AS s FROM t ORDER BY s DESC"));
		assertEquals(Arrays.asList(null, 1, 2), ids("SELECT id FROM t ORDER BY 1 LIMIT 3"));
		assertEquals(Arrays.asList(2, null), ids("SELECT id FROM t ORDER BY name LIMIT 2 OFFSET 3"));
	}

	@Test
	void parametersBindByPosition() throws Exception {
		assertEquals(Arrays.asList(3), ids("SELECT id FROM t WHERE name IS NULL OR id = ? AND name LIKE ?", 4, "b%"));
		assertEquals(Arrays.asList(2, 3), ids("SELECT id FROM t WHERE id IN (?, ?) ORDER BY id LIMIT ?", 3, 2, 5));
		ActionException e = assertThrows(ActionException.class, () -> ids("SELECT id FROM t WHERE id = ? OR id = ?", 1));
		assertTrue(e.getMessage().contains("?2"), e.getMessage());
	}

	@Test
	void theDataRequestNamesTheColumnsUsedAndMissingNamesFail() throws Exception {
		ids("SELECT id FROM t WHERE score > 1");
		assertEquals(Arrays.asList("SELECT id, score FROM t WHERE t.score > 1"), requests);
		assertTrue(assertThrows(ActionException.class, () -> ids("SELECT id, nope FROM t")).getMessage().contains("nope"));
		assertTrue(assertThrows(ActionException.class, () -> ids("SELECT * FROM other")).getMessage().contains("other"));
	}
}
