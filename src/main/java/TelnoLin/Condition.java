package TelnoLin;

/**
 * A condition: an expression whose value is TRUE, FALSE or NULL (unknown).
 */
public abstract class Condition extends Expression {

	/**
	 * e as a condition: a value is one when it is TRUE (e = TRUE); null stays null.
	 */
	public static Condition of(Expression e) {
		return e == null || e instanceof Condition ? (Condition) e
				: new Comparison(e, ComparisonOperator.EQUAL, new Literal(LiteralType.BOOLEAN, "TRUE"));
	}

	@Override
	public int getSqlType() {
		return java.sql.Types.BOOLEAN;
	}
}
