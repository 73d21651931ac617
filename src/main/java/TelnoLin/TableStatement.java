package TelnoLin;

/**
 * A statement about one table that parses itself from SqlParser's tokens (CHECKCACHE): the table
 * reference, its name and the scope it is parsed in. The provider doesn't run it; the engine does.
 */
public abstract class TableStatement extends BaseStatement implements SyntaxNode {
	protected SqlBuilder table;
	protected String tableName;
	protected SyntaxNode scope;

	protected TableStatement(SyntaxNode parent) {
		super(null);
		this.scope = parent;
	}

	/**
	 * The statement's first word, with a trailing space.
	 */
	public abstract String getKeyword();

	public abstract void accept(SqlVisitor visitor) throws Exception;

	@Override
	public SqlBuilder getTableRef() {
		return table;
	}

	@Override
	public String getTableName() {
		return table != null ? table.getTable() : tableName;
	}

	protected void copyFrom(TableStatement src) {
		table = src.table;
		tableName = src.tableName;
		scope = src.scope;
	}
}
