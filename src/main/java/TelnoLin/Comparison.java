package TelnoLin;

import java.util.Arrays;
import java.util.List;

/**
 * left op right. Any NULL operand makes the result NULL, except for IS [NOT] NULL; an IN list that
 * holds no match but a NULL gives NULL too. LIKE matches through LikeFilter.likeMatch.
 */
public class Comparison extends Condition {
	private Expression left;
	private final ComparisonOperator operator;
	private Expression right;

	public Comparison(Expression left, ComparisonOperator operator, Expression right) {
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

	public ComparisonOperator getOperator() {
		return operator;
	}

	/**
	 * The name of the compared column: the left operand's when it is a column, else the right
	 * one's; null when neither is a column.
	 */
	public String getColumnName() {
		Expression column = left instanceof ColumnReference ? left : right;
		return column instanceof ColumnReference ? ((ColumnReference) column).getColumnName() : null;
	}

	/**
	 * The table qualifier of the left operand when it is a column, else null.
	 */
	public String getLeftTable() {
		return left instanceof ColumnReference ? ((ColumnReference) left).getTable() : null;
	}

	public String getRightTable() {
		return right instanceof ColumnReference ? ((ColumnReference) right).getTable() : null;
	}

	@Override
	public List<Expression> getChildren() {
		return Arrays.asList(left, right);
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		Object a = left.evaluate(ctx);
		if (operator == ComparisonOperator.IS)
			return Boolean.valueOf(a == null);
		if (operator == ComparisonOperator.IS_NOT)
			return Boolean.valueOf(a != null);
		if (a == null)
			return null;
		if (operator == ComparisonOperator.IN) {
			boolean sawNull = false;
			for (Object b : (List<?>) right.evaluate(ctx)) {
				if (b == null)
					sawNull = true;
				else if (ValueComparator.compareValues(a, b) == 0)
					return Boolean.TRUE;
			}
			return sawNull ? null : Boolean.FALSE;
		}
		Object b = right.evaluate(ctx);
		if (b == null)
			return null;
		if (operator == ComparisonOperator.LIKE)
			return Boolean.valueOf(LikeFilter.likeMatch(ValueComparator.toText(b), ValueComparator.toText(a)));
		return ctx.getComparator().compare(a, b, operator);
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
		return new Comparison(copy(left), operator, copy(right));
	}

	@Override
	public String toString() {
		return left + " " + operator + " " + right;
	}
}
