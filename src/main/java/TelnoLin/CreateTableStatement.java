/*
 * Holds the parsed parts of a CREATE TABLE statement: the target table passed to BaseStatement,
 * its column definitions, and whether IF NOT EXISTS was written.
 */
package TelnoLin;

/**
 * CREATE TABLE [IF NOT EXISTS] table (column definitions).
 */
public class CreateTableStatement extends BaseStatement {
	private final ColumnDefinitionList<ColumnDefinition> columns;
	private final boolean ifNotExists;

	public CreateTableStatement(SqlBuilder table, ColumnDefinitionList<ColumnDefinition> columns, boolean ifNotExists) {
		super(table);
		this.columns = columns;
		this.ifNotExists = ifNotExists;
	}

	public ColumnDefinitionList<ColumnDefinition> getColumns() {
		return columns;
	}

	public boolean ifNotExists() {
		return ifNotExists;
	}
}
