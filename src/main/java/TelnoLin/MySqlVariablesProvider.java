/*
 * Lists the variables of the server's GLOBAL or SESSION store, picking the store by the table
 * name's prefix, as one VARIABLE_NAME/VARIABLE_VALUE row per name.
 */
package TelnoLin;

import java.util.Vector;

/**
 * INFORMATION_SCHEMA.GLOBAL_VARIABLES (the server's variables) and SESSION_VARIABLES (those as
 * the session's settings change them).
 */
class MySqlVariablesProvider extends AbstractProvider {

	private static final ColumnDef[] COLUMNS = SchemaColumns.of("VARIABLE_NAME", "VARIABLE_VALUE");

	private final MySqlServer server;

	MySqlVariablesProvider(MySqlServer server) {
		this.server = server;
	}

	@Override
	String[] getTableNames() {
		return new String[] { "GLOBAL_VARIABLES", "SESSION_VARIABLES" };
	}

	@Override
	QueryResult getTable(String table, MySqlConnection session) throws Exception {
		// Any table name not starting with GLOBAL takes the SESSION store.
		VariableStore variables = server.getVariables(table.startsWith("GLOBAL") ? "GLOBAL" : "SESSION");
		Vector<ColumnRecord> rows = new Vector<ColumnRecord>();
		for (String name : variables.getNames()) {
			ColumnRecord row = new ColumnRecord();
			row.put("VARIABLE_NAME", name);
			// For SESSION_VARIABLES the names come from the server's store, but each value is read
			// from the querying connection.
			row.put("VARIABLE_VALUE", table.startsWith("GLOBAL") ? variables.getValue(name) : session.getVariable(name));
			rows.add(row);
		}
		return new ResultTable("INFORMATION_SCHEMA", COLUMNS, rows);
	}
}
