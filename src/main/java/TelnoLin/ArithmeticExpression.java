/*
 * Evaluates a binary or unary arithmetic node for a row by reading its two operand cells.
 * getSqlType settles the result type from the operands' SQL types, and compute then picks text
 * joining, double, BigDecimal or exact long arithmetic from that type. negate builds 0 - operand
 * with a flag so that toString and clone keep the unary form.
 */
package TelnoLin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.Types;

/**
 * left op right for the operators + - * / % and ||, and -operand. A NULL operand gives NULL. The
 * result type ranks INTEGER < BIGINT < DECIMAL < DOUBLE (text read as a number counts as DECIMAL);
 * + with a text operand, and ||, join the operands' text. Whole numbers divide without remainder.
 */
public class ArithmeticExpression extends BinaryExpression {
	/**
	 * Changes only printing and cloning; evaluation still subtracts the operand from the literal
	 * 0.
	 */
	private final boolean negate;

	public ArithmeticExpression(String operator, Expression left, Expression right) {
		this(operator, left, right, false);
	}

	private ArithmeticExpression(String operator, Expression left, Expression right, boolean negate) {
		super(operator, null);
		setLeft(left);
		setRight(right);
		this.negate = negate;
	}

	/**
	 * -operand.
	 */
	public static ArithmeticExpression negate(Expression operand) {
		return new ArithmeticExpression("-", new Literal(LiteralType.NUMBER, "0"), operand, true);
	}

	public String getOperator() {
		return getId();
	}

	@Override
	protected Cell combine(Cell a, Cell b) {
		int type = getSqlType();
		Object x = a.getValue(), y = b.getValue();
		// The result cell is typed as getSqlType, even when it holds null.
		return new ValueCell(x == null || y == null ? null : compute(type, x, y), type, null);
	}

	@Override
	protected Cell combineAll(Cell a, Cell b) {
		return combine(a, b);
	}

	private Object compute(int type, Object x, Object y) {
		String op = getOperator();
		if (type == Types.VARCHAR)
			return ValueComparator.toText(x) + ValueComparator.toText(y);
		if (type == Types.DOUBLE) {
			double p = number(x).doubleValue(), q = number(y).doubleValue();
			// A zero divisor throws here, so / and % never yield Infinity or NaN.
			if (q == 0 && (op.equals("/") || op.equals("%")))
				throw new ArithmeticException("Division by zero.");
			return op.equals("+") ? p + q : op.equals("-") ? p - q : op.equals("*") ? p * q : op.equals("/") ? p / q : p % q;
		}
		if (type == Types.DECIMAL) {
			BigDecimal p = ValueComparator.toDecimal(number(x)), q = ValueComparator.toDecimal(number(y));
			if (q.signum() == 0 && (op.equals("/") || op.equals("%")))
				throw new ArithmeticException("Division by zero.");
			return op.equals("+") ? p.add(q) : op.equals("-") ? p.subtract(q) : op.equals("*") ? p.multiply(q)
					: op.equals("/") ? p.divide(q, MathContext.DECIMAL64) : p.remainder(q);
		}
		long p = number(x).longValue(), q = number(y).longValue();
		if (q == 0 && (op.equals("/") || op.equals("%")))
			throw new ArithmeticException("Division by zero.");
		// addExact, subtractExact and multiplyExact throw ArithmeticException on long overflow; /
		// truncates, so 7 / 2 gives 3.
		long r = op.equals("+") ? Math.addExact(p, q) : op.equals("-") ? Math.subtractExact(p, q)
				: op.equals("*") ? Math.multiplyExact(p, q) : op.equals("/") ? p / q : p % q;
		// An INTEGER-typed result that leaves int range comes back as a Long: 2147483647 + 1 gives
		// 2147483648L.
		return type == Types.INTEGER && r == (int) r ? (Object) Integer.valueOf((int) r) : (Object) Long.valueOf(r);
	}

	/**
	 * A number operand, or text read as one.
	 */
	private Number number(Object v) {
		if (v instanceof Number)
			return v instanceof BigInteger ? new BigDecimal((BigInteger) v) : (Number) v;
		if (v instanceof String)
			try {
				return new BigDecimal(((String) v).trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The value '" + v + "' is not a number.");
			}
		throw new IllegalArgumentException("The operator " + getOperator() + " can't be applied to the value '"
				+ ValueComparator.toText(v) + "'.");
	}

	@Override
	public int getSqlType() {
		int l = getLeft().getSqlType(), r = getRight().getSqlType();
		// Only + and || join text; another operator with a text operand ranks 3, so BIGINT *
		// VARCHAR is DECIMAL and number parses the text.
		if (getOperator().equals("||") || getOperator().equals("+") && (isText(l) || isText(r)))
			return Types.VARCHAR;
		int rank = Math.max(rank(l), rank(r));
		return rank == 4 ? Types.DOUBLE : rank == 3 ? Types.DECIMAL : rank == 2 ? Types.BIGINT : Types.INTEGER;
	}

	private static boolean isText(int type) {
		return type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR || type == Types.NVARCHAR
				|| type == Types.NCHAR || type == Types.LONGNVARCHAR || type == Types.CLOB;
	}

	/**
	 * The rank of the result is the higher operand rank, so INTEGER + DOUBLE gives 4 (DOUBLE);
	 * NULL ranks 1, and text, DECIMAL and any other type rank 3.
	 */
	private static int rank(int type) {
		switch (type) {
		case Types.NULL:
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BOOLEAN:
		case Types.BIT:
			return 1;
		case Types.BIGINT:
			return 2;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return 4;
		default:
			return 3;
		}
	}

	@Override
	public Object clone() {
		// Copies both operands and keeps the flag, so a cloned negation still prints as -x.
		return new ArithmeticExpression(getOperator(), copy(getLeft()), copy(getRight()), negate);
	}

	@Override
	public String toString() {
		return negate ? "-" + getRight() : "(" + getLeft() + " " + getOperator() + " " + getRight() + ")";
	}
}
