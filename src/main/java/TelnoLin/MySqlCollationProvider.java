package TelnoLin;

import java.util.Vector;

/**
 * INFORMATION_SCHEMA.COLLATIONS: the collations of the server's character sets, with their ids.
 */
class MySqlCollationProvider extends AbstractProvider {

	private static final ColumnDef[] COLUMNS = SchemaColumns.of("COLLATION_NAME", "CHARACTER_SET_NAME", "ID||i", "IS_DEFAULT",
			"IS_COMPILED", "SORTLEN||i");

	MySqlCollationProvider(MySqlServer server) {
	}

	@Override
	String[] getTableNames() {
		return new String[] { "COLLATIONS" };
	}

	@Override
	QueryResult getTable(String table, MySqlConnection session) throws Exception {
		Vector<ColumnRecord> rows = new Vector<ColumnRecord>();
		for (CharsetInfo c : CharsetInfo.ALL) {
			ColumnRecord row = new ColumnRecord();
			row.put("COLLATION_NAME", c.getCollationName());
			row.put("CHARACTER_SET_NAME", c.getCharsetName());
			row.put("ID", String.valueOf(c.getId()));
			row.put("IS_DEFAULT", c.isDefault() ? "Yes" : "");
			row.put("IS_COMPILED", c.isCompiled() ? "Yes" : "");
			row.put("SORTLEN", String.valueOf(c.getSortLength()));
			rows.add(row);
		}
		return new ResultTable("INFORMATION_SCHEMA", COLUMNS, rows);
	}
}
