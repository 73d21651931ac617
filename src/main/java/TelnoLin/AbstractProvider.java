package TelnoLin;

/**
 * A provider of the server's schemas. It answers for a database (the schema a command targets and
 * the session's connection to it), opens a session's connection to a schema, and gives tables of
 * INFORMATION_SCHEMA (none by default).
 */
abstract class AbstractProvider {

	protected String schemaName;
	protected AbstractConnection database;

	void setDatabase(String schemaName, AbstractConnection database) {
		this.schemaName = schemaName;
		this.database = database;
	}

	/**
	 * The connection through which a session reads the schema: by default the one the provider
	 * was given.
	 */
	AbstractConnection connect(String schemaName, MySqlConnection session) throws Exception {
		return database;
	}

	/**
	 * The tables of INFORMATION_SCHEMA the provider gives, in upper case.
	 */
	String[] getTableNames() {
		return new String[0];
	}

	/**
	 * The rows of one of the provider's tables for a session.
	 */
	QueryResult getTable(String table, MySqlConnection session) throws Exception {
		throw ExceptionWrapper.wrap(MessageCatalog.newError("The table '{0}' cannot be found.", table).build());
	}
}
