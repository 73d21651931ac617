/*
 * Holds a parsed DROP TABLE statement: BaseStatement keeps the table, and this class keeps the IF
 * EXISTS flag.
 */
package TelnoLin;

/**
 * DROP TABLE [IF EXISTS] table.
 */
public class DropTableCommand extends BaseStatement {
	private final boolean ifExists;

	public DropTableCommand(SqlBuilder table, boolean ifExists) {
		super(table);
		this.ifExists = ifExists;
	}

	public boolean ifExists() {
		return ifExists;
	}
}
