/*
 * Pairs two filter expressions under AND or OR; toString wraps the pair in parentheses, as in (a
 * AND b), so nested filters keep their grouping.
 */
package TelnoLin;

/**
 * left AND right, left OR right.
 */
public class LogicalFilter implements FilterExpression {
	private final FilterExpression left;
	private final LogicalOperator operator;
	private final FilterExpression right;

	public LogicalFilter(FilterExpression left, LogicalOperator operator, FilterExpression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public String toString() {
		return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
	}
}
