package TelnoLin;

import java.util.Arrays;
import java.util.List;

/**
 * left AND right, left OR right, in three-valued logic: FALSE AND NULL is FALSE, TRUE OR NULL is
 * TRUE, and otherwise a NULL operand gives NULL.
 */
public class LogicalExpression extends Condition {
	private Expression left;
	private final LogicalOperator operator;
	private Expression right;

	public LogicalExpression(Expression left, LogicalOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	@Override
	public List<Expression> getChildren() {
		return Arrays.asList(left, right);
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		Boolean a = ValueComparator.toBoolean(left.evaluate(ctx));
		// the deciding value: FALSE for AND, TRUE for OR
		Boolean decides = Boolean.valueOf(operator == LogicalOperator.Or);
		if (decides.equals(a))
			return decides;
		Boolean b = ValueComparator.toBoolean(right.evaluate(ctx));
		if (decides.equals(b))
			return decides;
		return a == null || b == null ? null : Boolean.valueOf(!decides.booleanValue());
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		if (left == oldChild)
			left = newChild;
		if (right == oldChild)
			right = newChild;
	}

	@Override
	public Object clone() {
		return new LogicalExpression(copy(left), operator, copy(right));
	}

	@Override
	public String toString() {
		return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
	}
}
