package TelnoLin;

/**
 * An item of a select list: an expression with an optional alias.
 */
public class SelectItem extends SqlNode {
	private final Expression expression;
	private final String alias;

	public SelectItem(Expression expression, String alias) {
		this.expression = expression;
		this.alias = alias;
	}

	public Expression getExpression() {
		return expression;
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
		return alias != null ? alias : expression instanceof ColumnReference ? expression.getName() : expression.toString();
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
