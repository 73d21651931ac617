package TelnoLin;

/**
 * One comparison of a constraint's context column: operator and operand (a value, or for a join
 * the other table's column).
 */
public class ConstraintTerm {
	private final ConstraintOperand operand;
	private final ComparisonOperator operator;
	private final TransformKind kind;

	public ConstraintTerm(ConstraintOperand operand, ComparisonOperator operator, TransformKind kind) {
		this.operand = operand;
		this.operator = operator;
		this.kind = kind;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	public ConstraintOperand getOperand() {
		return operand;
	}

	/**
	 * The operand (JoinRowList's name: the boundary of a join key).
	 */
	public ConstraintOperand getBoundary() {
		return operand;
	}

	/**
	 * The operand (ConstraintMap's name).
	 */
	public ConstraintOperand getColumn() {
		return operand;
	}

	public TransformKind getKind() {
		return kind;
	}

	/**
	 * The literal of a constant operand, null otherwise.
	 */
	public AbstractQueryNode getConstantNode() {
		return operand.getConstantNode();
	}

	@Override
	public String toString() {
		return operator + " " + operand;
	}
}
