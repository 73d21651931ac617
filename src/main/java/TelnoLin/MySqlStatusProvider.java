/*
 * Builds the INFORMATION_SCHEMA status tables from counters read off the server at query time, one
 * VARIABLE_NAME/VARIABLE_VALUE row per counter. GLOBAL_STATUS and SESSION_STATUS get the same four
 * rows, since neither the table name nor the session is read.
 */
package TelnoLin;

import java.util.Vector;

/**
 * INFORMATION_SCHEMA.GLOBAL_STATUS and SESSION_STATUS: the server's uptime in seconds, its open
 * sessions, the connections it has accepted and the commands it has run.
 */
class MySqlStatusProvider extends AbstractProvider {

	private static final ColumnDef[] COLUMNS = SchemaColumns.of("VARIABLE_NAME", "VARIABLE_VALUE");

	private final MySqlServer server;

	MySqlStatusProvider(MySqlServer server) {
		this.server = server;
	}

	@Override
	String[] getTableNames() {
		return new String[] { "GLOBAL_STATUS", "SESSION_STATUS" };
	}

	@Override
	QueryResult getTable(String table, MySqlConnection session) throws Exception {
		// Uptime is whole seconds, cut off by integer division: 125,900 ms since start gives 125.
		Object[][] values = { { "Uptime", (System.currentTimeMillis() - server.getStartTime()) / 1000 },
				{ "Threads_connected", server.getSessions().size() }, { "Connections", server.getConnectionCount() },
				{ "Questions", server.getQuestionCount() } };
		Vector<ColumnRecord> rows = new Vector<ColumnRecord>();
		for (Object[] v : values) {
			ColumnRecord row = new ColumnRecord();
			row.put("VARIABLE_NAME", (String) v[0]);
			// Values are of mixed number types, so each is turned into text here.
			row.put("VARIABLE_VALUE", String.valueOf(v[1]));
			rows.add(row);
		}
		return new ResultTable("INFORMATION_SCHEMA", COLUMNS, rows);
	}
}
