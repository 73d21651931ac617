/*
 * Statement of type DROP_CONSTRAINT that holds the SqlBuilder given at construction and returns it
 * unchanged.
 */
package TelnoLin;

public class DropConstraintStatement extends AbstractStatement {

	private final SqlBuilder builder;

	/**
	 * Ctor.
	 * 
	 */
	public DropConstraintStatement(SqlBuilder dropper) {
		super(QueryType.DROP_CONSTRAINT);
		builder = dropper;
	}

	public SqlBuilder getBuilder() {
		return builder;
	}
}
