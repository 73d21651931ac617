package TelnoLin;

/**
 * A select item computed by an expression that is neither a column, a literal, a function call
 * nor a subquery (a + b, CASE ...).
 */
public class ExpressionColumn extends SelectItem {

	public ExpressionColumn(String alias, Expression expression) {
		super(expression, alias);
	}

	@Override
	public Object clone() {
		return new ExpressionColumn(getAlias(), copy(getExpression()));
	}
}
