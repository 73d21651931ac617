package TelnoLin;

import java.sql.Types;

/**
 * The columns of the results InformationSchemaProvider builds (SHOW ...), of the system tables
 * mysql.proc and INFORMATION_SCHEMA.ROUTINES, each as its rows' key and the label a client sees.
 */
final class SchemaColumns {

	private SchemaColumns() {
	}

	/**
	 * Columns of "key|label" (text) or "key|label|i" (integers); without a label the key is one.
	 */
	static ColumnDef[] of(String... specs) {
		ColumnDef[] defs = new ColumnDef[specs.length];
		for (int i = 0; i < specs.length; i++) {
			String[] s = specs[i].split("\\|");
			defs[i] = new ColumnDef(s[0], s[0], s.length > 1 && !s[1].isEmpty() ? s[1] : s[0], s.length > 2 ? Types.INTEGER : Types.VARCHAR, 0);
		}
		return defs;
	}

	static final ColumnDef[] CHARSETS = of("CHARSET|Charset", "DESCRIPTION|Description", "DEFAULT_COLLATION|Default collation",
			"MAXLEN|Maxlen|i");

	static final ColumnDef[] COLLATIONS = of("COLLATION|Collation", "CHARSET|Charset", "ID|Id|i", "DEFAULT|Default",
			"COMPILED|Compiled", "SORTLEN|Sortlen|i");

	static final ColumnDef[] CREATE_TABLE = of("Table", "Create Table");

	static final ColumnDef[] INDEXES = of("TABLE|Table", "NON_UNIQUE|Non_unique|i", "KEY_NAME|Key_name",
			"SEQ_IN_INDEX|Seq_in_index|i", "COLUMN_NAME|Column_name", "NULL|Null", "INDEX_TYPE|Index_type", "COMMENT|Comment",
			"INDEX_COMMENT|Index_comment");

	static final ColumnDef[] ROUTINE_STATUS = of("ROUTINE_SCHEMA|Db", "ROUTINE_NAME|Name", "ROUTINE_TYPE|Type",
			"DEFINER|Definer", "LAST_ALTERED|Modified", "CREATED|Created", "SECURITY_TYPE|Security_type",
			"ROUTINE_COMMENT|Comment", "CHARACTER_SET_CLIENT|character_set_client",
			"COLLATION_CONNECTION|collation_connection", "DATABASE_COLLATION|Database Collation");

	static final ColumnDef[] PROCESSLIST = of("ID|Id|i", "USER|User", "HOST|Host", "DB|db", "COMMAND|Command", "TIME|Time|i",
			"STATE|State", "INFO|Info");

	static final ColumnDef[] PLUGINS = of("NAME|Name", "STATUS|Status", "TYPE|Type", "LICENSE|License");

	static final ColumnDef[] EVENTS = of("DB|Db", "NAME|Name", "DEFINER|Definer", "TYPE|Type", "STATUS|Status");

	static final ColumnDef[] TABLE_STATUS = of("NAME|Name", "ENGINE|Engine", "COMMENT|Comment");

	static final ColumnDef[] VARIABLES = of("VARIABLE_NAME|Variable_name", "VALUE|Value");

	static final ColumnDef[] ENGINES = of("ENGINE|Engine", "SUPPORT|Support", "COMMENT|Comment", "TRANSACTIONS|Transactions",
			"XA|XA", "SAVEPOINTS|Savepoints");

	/**
	 * mysql.proc: a procedure's row as ProcedureListProvider makes it.
	 */
	static final ColumnDef[] PROC = of("db", "name", "type", "specific_name", "language", "sql_data_access",
			"is_deterministic", "security_type", "param_list", "returns", "body", "definer", "created", "modified", "sql_mode",
			"comment", "character_set_client", "collation_connection", "database_collation", "body_utf8");

	/**
	 * INFORMATION_SCHEMA.ROUTINES: the same rows under the names of that table.
	 */
	static final ColumnDef[] ROUTINES = of("specific_name|SPECIFIC_NAME", "db|ROUTINE_SCHEMA", "name|ROUTINE_NAME",
			"type|ROUTINE_TYPE", "language|ROUTINE_BODY", "body|ROUTINE_DEFINITION", "is_deterministic|IS_DETERMINISTIC",
			"sql_data_access|SQL_DATA_ACCESS", "security_type|SECURITY_TYPE", "created|CREATED", "modified|LAST_ALTERED",
			"sql_mode|SQL_MODE", "comment|ROUTINE_COMMENT", "definer|DEFINER", "character_set_client|CHARACTER_SET_CLIENT",
			"collation_connection|COLLATION_CONNECTION", "database_collation|DATABASE_COLLATION");

	/**
	 * SHOW [FULL] COLUMNS: FULL adds the collation, privileges and comment.
	 */
	static ColumnDef[] forColumns(boolean full) {
		return full ? of("FIELD|Field", "TYPE|Type", "COLLATION|Collation", "NULL|Null", "KEY|Key", "DEFAULT|Default",
				"EXTRA|Extra", "PRIVILEGES|Privileges", "COMMENT|Comment")
				: of("FIELD|Field", "TYPE|Type", "NULL|Null", "KEY|Key", "DEFAULT|Default", "EXTRA|Extra");
	}

	/**
	 * One text column with the protocol flags.
	 */
	static ColumnDef[] forSingleColumn(String name, String source, String alias, int flags) {
		return new ColumnDef[] { new ColumnDef(name, source, alias, Types.VARCHAR, flags) };
	}

	/**
	 * The columns of a query's result, labelled as it labels them, with the protocol flags.
	 */
	static ColumnDef[] forResult(QueryResult result, int flags) {
		ColumnInfo[] columns = result.getColumns();
		ColumnDef[] defs = new ColumnDef[columns.length];
		for (int i = 0; i < defs.length; i++)
			defs[i] = new ColumnDef(columns[i].getName(), columns[i].getName(), columns[i].getName(), columns[i].getDataType(), flags);
		return defs;
	}

	/**
	 * SHOW [FULL] TABLES: the table's name, and with FULL its type.
	 */
	static ColumnDef[] forTables(boolean full, String name, String source, String alias) {
		ColumnDef table = new ColumnDef(name, source, alias, Types.VARCHAR, 0);
		return full ? new ColumnDef[] { table, new ColumnDef("TABLE_TYPE", "TABLE_TYPE", "Table_type", Types.VARCHAR, 0) }
				: new ColumnDef[] { table };
	}
}
