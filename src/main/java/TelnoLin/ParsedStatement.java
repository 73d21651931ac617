package TelnoLin;

/**
 * A command as the server reads it: the object (table, or schema of a SHOW) it names, and the
 * engine's statement when it is SQL the engine parses.
 */
class ParsedStatement {

	private final SqlBuilder objectName;
	private final Statement statement;

	ParsedStatement(SqlBuilder objectName, Statement statement) {
		this.objectName = objectName;
		this.statement = statement;
	}

	/**
	 * The object the command names, null for none.
	 */
	public SqlBuilder getObjectName() {
		return objectName;
	}

	public String getTableName() {
		return objectName == null ? null : objectName.getTable();
	}

	public Statement getStatement() {
		return statement;
	}

	/**
	 * The tables the command reads: its query's FROM clause, else the object it names.
	 */
	SqlBuilder getSource() {
		return statement != null && statement.getQuery() != null ? statement.getQuery().getFrom() : objectName;
	}
}
