/*
 * Carries only the database name of a USE; both parent constructor arguments are null.
 */
package TelnoLin;

/**
 * USE database.
 */
class UseDatabaseStatement extends ParsedStatement {

	private final String databaseName;

	UseDatabaseStatement(String databaseName) {
		super(null, null);
		this.databaseName = databaseName;
	}

	public String getDatabaseName() {
		return databaseName;
	}
}
