package TelnoLin;

/**
 * A statement the provider executes (DDL or a procedure call), with the table or procedure it
 * names.
 */
public abstract class BaseStatement {
	private final SqlBuilder table;

	protected BaseStatement(SqlBuilder table) {
		this.table = table;
	}

	public String getTableName() {
		return table.getTable();
	}

	public SqlBuilder getTableRef() {
		return table;
	}
}
