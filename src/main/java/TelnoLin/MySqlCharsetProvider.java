package TelnoLin;

import java.util.Vector;

/**
 * INFORMATION_SCHEMA.CHARACTER_SETS: the character sets the server speaks.
 */
class MySqlCharsetProvider extends AbstractProvider {

	private static final ColumnDef[] COLUMNS = SchemaColumns.of("CHARACTER_SET_NAME", "DEFAULT_COLLATE_NAME", "DESCRIPTION",
			"MAXLEN||i");

	MySqlCharsetProvider(MySqlServer server) {
	}

	@Override
	String[] getTableNames() {
		return new String[] { "CHARACTER_SETS" };
	}

	@Override
	QueryResult getTable(String table, MySqlConnection session) throws Exception {
		Vector<ColumnRecord> rows = new Vector<ColumnRecord>();
		for (CharsetInfo c : CharsetInfo.ALL) {
			ColumnRecord row = new ColumnRecord();
			row.put("CHARACTER_SET_NAME", c.getCharsetName());
			row.put("DEFAULT_COLLATE_NAME", c.getCollationName());
			row.put("DESCRIPTION", c.getDescription());
			row.put("MAXLEN", String.valueOf(c.getMaxLength()));
			rows.add(row);
		}
		return new ResultTable("INFORMATION_SCHEMA", COLUMNS, rows);
	}
}
