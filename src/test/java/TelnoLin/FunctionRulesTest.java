package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The rules of functions and expressions: argument errors, the types of results, the variance
 * aliases, and the rewrite pass (items without a column, aliases, catalog qualifiers).
 */
class FunctionRulesTest {
	private static final ColumnInfo[] COLUMNS = { column(0, "id", Types.INTEGER), column(1, "name", Types.VARCHAR),
			column(2, "score", Types.DOUBLE) };
	private static final Object[][] ROWS = { { 1, "a", 2.0 }, { 2, "b", 4.0 }, { 3, "b", null }, { 4, "c", 4.0 },
			{ 5, "c", 9.0 } };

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

	private List<List<Object>> rows(String sql) throws ActionException {
		List<List<Object>> result = new ArrayList<List<Object>>();
		for (Object[] row : engine.execute(sql, null, 0).getRows())
			result.add(Arrays.asList(row));
		return result;
	}

	private String error(String sql) {
		return assertThrows(ActionException.class, () -> rows(sql)).getMessage();
	}

	@Test
	void aWrongArgumentCountOrTypeFailsNamingTheProblem() {
		assertTrue(error("SELECT GREATEST()").contains("GREATEST"));
		assertTrue(error("SELECT STRTODATE('2024-01-01')").contains("STRTODATE takes 2"));
		assertEquals("You must set one parameter.", error("SELECT SIN(1, 2) FROM t"));
		assertEquals("Invalid CAST expression.", error("SELECT CAST(id) FROM t"));
		assertTrue(error("SELECT SIN(name) FROM t").contains("'a' is not a valid number"));
		assertTrue(error("SELECT CAST(name AS INT) FROM t").contains("'a' can't be converted to int"));
		assertEquals("Unknown datatype: FOO.", error("SELECT CAST(1 AS FOO)"));
		assertTrue(error("SELECT nope(id) FROM t").contains("nope"));
		assertTrue(error("SELECT 1 / (id - 1) FROM t").contains("Division by zero"));
	}

	@Test
	void resultsTakeTheTypeTheirOperandsGive() throws Exception {
		QueryResult r = engine.execute("SELECT 7 / 2, 7.0 / 2, 'a' + 1, id * score, CASE WHEN id = 1 THEN 1 ELSE 2.5 END,"
				+ " GREATEST(id, 1.5), CAST(score AS DECIMAL(5, 2)), CASE id WHEN 9 THEN 'x' END FROM t WHERE id = 1", null, 0);
		List<Integer> types = new ArrayList<Integer>();
		for (ColumnInfo c : r.getColumns())
			types.add(c.getDataType());
		assertEquals(Arrays.asList(Types.INTEGER, Types.DECIMAL, Types.VARCHAR, Types.DOUBLE, Types.DECIMAL, Types.DECIMAL,
				Types.DECIMAL, Types.VARCHAR), types);
		assertEquals(Arrays.asList(3, new BigDecimal("3.5"), "a1", 2.0, new BigDecimal("1"), new BigDecimal("1.5"),
				new BigDecimal("2.00"), null), Arrays.asList(r.getRows().get(0)));
	}

	@Test
	void varianceAliasesArePopulationFiguresOverTheValuesThatAreNotNull() throws Exception {
		// scores 2, 4, 4, 9: mean 4.75, squared deviations 7.5625 + 0.5625 * 2 + 18.0625 = 26.75
		List<Object> row = rows("SELECT stddev(score), STDDEV_POP(score), Variance(score), VAR_POP(score), AVG(score),"
				+ " VARP(DISTINCT score), STDDEV(id) FROM t WHERE name <> 'z'").get(0);
		assertEquals(Math.sqrt(26.75 / 4), (Double) row.get(0), 1e-12);
		assertEquals(row.get(0), row.get(1));
		assertEquals(26.75 / 4, (Double) row.get(2), 1e-12);
		assertEquals(row.get(2), row.get(3));
		assertEquals(4.75, row.get(4));
		assertEquals(26.0 / 3, (Double) row.get(5), 1e-12); // 2, 4, 9: mean 5, squared deviations 9 + 1 + 16
		assertEquals(Math.sqrt(2), (Double) row.get(6), 1e-12);
		assertEquals(Arrays.asList(Arrays.asList(0.0, null)), rows("SELECT VARIANCE(id), STDDEV(score) FROM t WHERE id = 3"));
	}

	@Test
	void theRewritePassKeepsItemsInPlaceAndResolvesAliasesAndQualifiers() throws Exception {
		assertEquals(Arrays.asList(Arrays.asList("x", 1, 2), Arrays.asList("x", 2, 2)),
				rows("SELECT 'x', id, 1 + 1 AS two FROM t WHERE id < 3"));
		assertTrue(requests.get(0).startsWith("SELECT id FROM t"), requests.get(0)); // the data request names no item without a column
		assertEquals(5, rows("SELECT 1 FROM t").size());
		assertEquals(Arrays.asList(Arrays.asList(4, 5)), rows("SELECT id * 2 AS d, d + 1 FROM t WHERE id = 2"));
		assertEquals(Arrays.asList(Arrays.asList("b", 2L), Arrays.asList("c", 2L)),
				rows("SELECT name, COUNT(*) AS n FROM t GROUP BY name HAVING n > 1 ORDER BY name"));
		assertEquals(Arrays.asList(Arrays.asList(3)), rows("SELECT Cat.Sch.t.id FROM Cat.Sch.t WHERE t.id = 3"));
	}
}
