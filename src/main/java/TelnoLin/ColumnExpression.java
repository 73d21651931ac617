package TelnoLin;

/**
 * What a constraint operand evaluates to over a row: a column at a position of the row (bound),
 * or, unbounded, a constant.
 */
public class ColumnExpression {
	private final ConstraintOperand operand;

	ColumnExpression(ConstraintOperand operand) {
		this.operand = operand;
	}

	/**
	 * True for a constant, which takes no value from the row.
	 */
	public boolean isUnbounded() {
		return operand.isConstant();
	}

	/**
	 * The position of the column in the row, -1 for a constant.
	 */
	public int getBound() {
		return operand.isConstant() ? -1 : operand.getPosition();
	}

	public Cell evaluate(Row row) {
		return operand.isConstant() ? operand.getValue() : row.getCell(getBound());
	}

	/**
	 * The operand as a node of a query: the column, or the constant's literal.
	 */
	public AbstractQueryNode toNode() {
		return operand.isConstant() ? operand.getConstantNode() : new ColumnReference(operand.getTableName(), operand.getColumnName());
	}

	@Override
	public String toString() {
		return toNode().toString();
	}
}
