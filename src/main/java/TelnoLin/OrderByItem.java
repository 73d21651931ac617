package TelnoLin;

/**
 * An ORDER BY item: an expression, a select item's alias or its position, and the direction.
 */
public class OrderByItem extends SqlNode {
	private final Expression expression;
	private final SortDirection direction;

	public OrderByItem(Expression expression, SortDirection direction) {
		this.expression = expression;
		this.direction = direction;
	}

	public Expression getExpression() {
		return expression;
	}

	public SortDirection getDirection() {
		return direction;
	}

	@Override
	public Object clone() {
		return new OrderByItem(copy(expression), direction);
	}

	@Override
	public String toString() {
		return expression + (direction == SortDirection.Desc ? " DESC" : "");
	}
}
