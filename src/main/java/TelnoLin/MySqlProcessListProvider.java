package TelnoLin;

import java.util.Vector;

/**
 * INFORMATION_SCHEMA.PROCESSLIST: the server's sessions, each with its user, client, database,
 * what it runs and for how many seconds.
 */
class MySqlProcessListProvider extends AbstractProvider {

	private static final ColumnDef[] COLUMNS = SchemaColumns.of("ID||i", "USER", "HOST", "DB", "COMMAND", "TIME||i", "STATE",
			"INFO");

	private final MySqlServer server;

	MySqlProcessListProvider(MySqlServer server) {
		this.server = server;
	}

	@Override
	String[] getTableNames() {
		return new String[] { "PROCESSLIST" };
	}

	@Override
	QueryResult getTable(String table, MySqlConnection session) throws Exception {
		Vector<ColumnRecord> rows = new Vector<ColumnRecord>();
		for (ProtocolSession s : server.getSessions()) {
			ColumnRecord row = new ColumnRecord();
			((MySqlConnection) s).describe(row);
			rows.add(row);
		}
		return new ResultTable("INFORMATION_SCHEMA", COLUMNS, rows);
	}
}
