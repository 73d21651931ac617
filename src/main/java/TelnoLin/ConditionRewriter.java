package TelnoLin;

/**
 * Puts a condition in the form whose NOTs stand only before what has no opposite (IN, LIKE,
 * EXISTS, a value): NOT NOT a is a; NOT (a AND b) is NOT a OR NOT b and NOT (a OR b) NOT a AND
 * NOT b; NOT of a comparison is the opposite comparison (x >= y for NOT x < y, IS NOT NULL for
 * NOT IS NULL). Each step keeps the value of the condition for every row, NULL included; the
 * comparisons of a join's keys and of WHERE constraints then stand on their own.
 */
public class ConditionRewriter {
	private SqlNode result;

	/**
	 * Rewrites the condition; true when that changed it (getResult gives the rewritten one).
	 */
	public boolean rewrite(Condition condition) {
		Expression r = rewrite(condition, false);
		// NOT NOT of a value (not a condition) stays as it is
		result = r instanceof Condition ? r : condition;
		return result != condition;
	}

	public SqlNode getResult() {
		return result;
	}

	/**
	 * e, or NOT e when negate, with the NOTs pushed down; e itself when nothing changes.
	 */
	private Expression rewrite(Expression e, boolean negate) {
		if (e instanceof NotNode) {
			Expression operand = ((NotNode) e).getOperand(), r = rewrite(operand, !negate);
			return !negate && r instanceof NotNode && ((NotNode) r).getOperand() == operand ? e : r;
		}
		if (e instanceof LogicalExpression) {
			LogicalExpression l = (LogicalExpression) e;
			Expression a = rewrite(l.getLeft(), negate), b = rewrite(l.getRight(), negate);
			if (!negate && a == l.getLeft() && b == l.getRight())
				return e;
			LogicalOperator op = negate ? (l.getOperator() == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And)
					: l.getOperator();
			return new LogicalExpression(a, op, b);
		}
		if (!negate)
			return e;
		if (e instanceof Comparison) {
			Comparison c = (Comparison) e;
			ComparisonOperator opposite = opposite(c.getOperator());
			if (opposite != null)
				return new Comparison(c.getLeft(), opposite, c.getRight());
		}
		return new NotNode(e);
	}

	private static ComparisonOperator opposite(ComparisonOperator op) {
		switch (op) {
		case EQUAL:
			return ComparisonOperator.NOT_EQUAL;
		case NOT_EQUAL:
			return ComparisonOperator.EQUAL;
		case BIGGER:
			return ComparisonOperator.SMALLER_EQUAL;
		case BIGGER_EQUAL:
			return ComparisonOperator.SMALLER;
		case SMALLER:
			return ComparisonOperator.BIGGER_EQUAL;
		case SMALLER_EQUAL:
			return ComparisonOperator.BIGGER;
		case IS:
			return ComparisonOperator.IS_NOT;
		case IS_NOT:
			return ComparisonOperator.IS;
		default:
			return null;
		}
	}
}
