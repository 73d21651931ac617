/*
 * Holds a parsed ALTER TABLE: the target table goes to the base statement, with the single action
 * and its columns, and the IF EXISTS flag.
 */
package TelnoLin;

/**
 * ALTER TABLE [IF EXISTS] table with one action.
 */
public class AlterTableStatement extends BaseStatement {
	private final AlterAction action;
	private final boolean ifExists;

	public AlterTableStatement(SqlBuilder table, AlterAction action, boolean ifExists) {
		super(table);
		this.action = action;
		this.ifExists = ifExists;
	}

	public AlterAction getAction() {
		return action;
	}

	public boolean ifExists() {
		return ifExists;
	}
}
