/*
 * Holds a table reference and its key columns as passed in; both getters return those same
 * references.
 */
package TelnoLin;

/**
 * The key columns of a table.
 */
public class PrimaryKey {
	private final SqlBuilder table;
	private final ColumnInfo[] columns;

	public PrimaryKey(SqlBuilder table, ColumnInfo[] columns) {
		this.table = table;
		this.columns = columns;
	}

	public SqlBuilder getTable() {
		return table;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}
}
