/*
 * Holds the count expression of a LIMIT clause; its value, SQL type and text all come from that
 * count.
 */
package TelnoLin;

/**
 * LIMIT n: its value is the count.
 */
public class LimitClause extends Expression {
	private final Expression count;

	public LimitClause(Expression count) {
		this.count = count;
	}

	@Override
	public java.util.List<Expression> getChildren() {
		// The count is the only child, so walks over the expression tree reach it.
		return java.util.Collections.singletonList(count);
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		return count.evaluate(ctx);
	}

	@Override
	public int getSqlType() {
		return count.getSqlType();
	}

	@Override
	public Object clone() {
		return new LimitClause(copy(count));
	}

	@Override
	public String toString() {
		return count.toString();
	}
}
