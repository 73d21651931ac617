package TelnoLin;

/**
 * An ORDER BY item: an expression, a select item's alias or its position, and the direction.
 */
public class OrderByItem extends SqlNode {
	private final Expression expression;
	private final SortDirection direction;

	/**
	 * An item that gives an expression (not a select item's alias or position) when byName and
	 * byPosition are false. The engine finds a select item by its alias or position from the
	 * expression itself (SqlEngine.findItem), so the flags need not be kept.
	 */
	public OrderByItem(Expression expression, SortDirection direction, boolean byName, boolean byPosition) {
		this(expression, direction);
	}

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
	public java.util.List<? extends SqlNode> getNodes() {
		return java.util.Collections.singletonList(expression);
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
