package TelnoLin;

/**
 * left op right over nodes that are written out, not evaluated: the join filter that
 * SqlWriter renders.
 */
public class Predicate extends SqlNode {
	private final AbstractQueryNode left;
	private final ComparisonOperator operator;
	private final AbstractQueryNode right;

	public Predicate(AbstractQueryNode left, ComparisonOperator operator, AbstractQueryNode right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public Object clone() {
		return new Predicate(copy(left), operator, copy(right));
	}

	@Override
	public String toString() {
		return left + " " + operator + " " + right;
	}
}
