/*
 * Holds the two operand queries of a union; getNodes lists both as child nodes, left first, and
 * clone builds a new union from copies of each side.
 */
package TelnoLin;

/**
 * left UNION right: the rows of two queries.
 */
public class UnionQuery extends QueryExpression {
	private final QueryExpression left;
	private final QueryExpression right;

	public UnionQuery(QueryExpression left, QueryExpression right) {
		this.left = left;
		this.right = right;
	}

	public QueryExpression getLeft() {
		return left;
	}

	public QueryExpression getRight() {
		return right;
	}

	@Override
	public SelectList getSelectList() {
		// Columns come from the left query only.
		return left.getSelectList();
	}

	@Override
	public java.util.List<? extends SqlNode> getNodes() {
		return java.util.Arrays.asList(left, right);
	}

	@Override
	public Object clone() {
		return new UnionQuery(copy(left), copy(right));
	}

	@Override
	public String toString() {
		return left + " UNION " + right;
	}
}
