package TelnoLin;

/**
 * An item of a select list: an expression with an optional alias.
 */
public class SelectItem extends SqlNode {
	private Expression expression;
	private final String alias;

	public SelectItem(Expression expression, String alias) {
		this.expression = expression;
		this.alias = alias;
	}

	/**
	 * The item of the expression's kind: a column, a literal (LiteralColumn), a function call
	 * (FunctionColumn), a subquery (QueryColumn), or another expression (ExpressionColumn).
	 */
	public static SelectItem of(Expression expression, String alias) {
		return expression instanceof Literal ? new LiteralColumn(alias, (Literal) expression)
				: expression instanceof FunctionCall ? new FunctionColumn((FunctionCall) expression, alias)
				: expression instanceof SubqueryExpression ? new QueryColumn(alias, (SubqueryExpression) expression)
				: expression instanceof ColumnReference ? new SelectItem(expression, alias) : new ExpressionColumn(alias, expression);
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		return alias != null;
	}

	/**
	 * The column's name for a column item, else the label.
	 */
	public String getName() {
		return expression instanceof ColumnReference ? expression.getName() : getLabel();
	}

	/**
	 * The alias, else the column's name or the expression's text: the item's label in the result.
	 */
	public String getLabel() {
		return alias != null ? alias : expression instanceof ColumnReference ? expression.getName()
				: expression.getAlias() != null ? expression.getAlias() : expression.toString();
	}

	@Override
	public java.util.List<? extends SqlNode> getNodes() {
		return expression == null ? java.util.Collections.<SqlNode>emptyList() : java.util.Collections.singletonList(expression);
	}

	@Override
	public Object clone() {
		return new SelectItem(copy(expression), alias);
	}

	@Override
	public String toString() {
		return alias == null ? expression.toString() : expression + " AS " + SqlParser.quote(alias);
	}
}
