/*
 * Holds one column, operator and value filter, fixed at construction; only toString reads it,
 * writing the three parts as SQL-style text.
 */
package TelnoLin;

/**
 * field op value.
 */
public class ComparisonFilter implements FilterExpression {
	private final ColumnExpression field;
	private final ComparisonOperator operator;
	private final AbstractQueryNode value;

	public ComparisonFilter(ColumnExpression field, ComparisonOperator operator, AbstractQueryNode value) {
		this.field = field;
		this.operator = operator;
		this.value = value;
	}

	@Override
	public String toString() {
		// The operator prints as its symbol, such as = for EQUAL or IS NOT for IS_NOT.
		return field + " " + operator + " " + value;
	}
}
