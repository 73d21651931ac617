package TelnoLin;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The SQL engine over tables that a small provider hands out as the provider chain does: their
 * columns from getColumns, their rows from a data request (none when it asks for the columns
 * alone); requests keeps the text of each data request.
 */
class MemoryTables {
	final List<String> requests = new ArrayList<String>();
	private final Map<String, ColumnInfo[]> columns = new HashMap<String, ColumnInfo[]>();
	private final Map<String, Object[][]> rows = new HashMap<String, Object[][]>();
	private final SqlEngine engine = new SqlEngine(new Connection(new Properties()) {
		private final AbstractMetadataProvider provider = new AbstractMetadataProvider(this, null) {
			@Override
			public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) {
				return columns.getOrDefault(table.toLowerCase(), new ColumnInfo[0]);
			}

			@Override
			public QueryResult executeCommand(CommandContext command, ParameterSet params, int requiredRows) {
				String table = command.getRequestInfo().getTableName().toLowerCase();
				requests.add((requiredRows == RowLimits.SCHEMA_ONLY ? "schema: " : "") + command.getRequestInfo().getQuery().getText());
				List<Object[]> list = new ArrayList<Object[]>();
				for (Object[] row : rows.get(table))
					if (requiredRows != RowLimits.SCHEMA_ONLY)
						list.add(row.clone());
				return new ResultBuilder(null, null).setRows(columns.get(table), list).build();
			}
		};

		@Override
		public AbstractMetadataProvider getProvider() {
			return provider;
		}
	});

	/**
	 * Adds a table; each column is given as "name TYPE" (a java.sql.JDBCType name), followed by
	 * " NOT NULL" for a column without NULLs.
	 */
	MemoryTables table(String name, Object[][] data, String... definitions) {
		ColumnInfo[] list = new ColumnInfo[definitions.length];
		for (int i = 0; i < list.length; i++) {
			String[] d = definitions[i].split(" ");
			list[i] = new ColumnInfo(i, null, null, name, d[0], JDBCType.valueOf(d[1]).getVendorTypeNumber(), 0, 10, 0, 10, false,
					false, false, d.length == 2, false, false, false, null, null, null);
		}
		columns.put(name, list);
		rows.put(name, data);
		return this;
	}

	QueryResult execute(String sql, Object... params) throws ActionException {
		return engine.execute(sql, params, 0);
	}

	List<List<Object>> rows(String sql, Object... params) throws ActionException {
		List<List<Object>> result = new ArrayList<List<Object>>();
		for (Object[] row : execute(sql, params).getRows())
			result.add(Arrays.asList(row));
		return result;
	}

	String error(String sql, Object... params) {
		return assertThrows(ActionException.class, () -> execute(sql, params)).getMessage();
	}
}
