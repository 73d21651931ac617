package TelnoLin;

import java.math.BigDecimal;

/**
 * A constant of the SQL text: a string, a number, TRUE/FALSE or NULL. Numbers become Integer,
 * Long or BigDecimal, or Double when written with an exponent.
 */
public class Literal extends Expression {
	private final LiteralType type;
	private final String text;
	private final Object value;

	public Literal(LiteralType type, String text) {
		this.type = type;
		this.text = text;
		this.value = toValue(type, text);
	}

	/**
	 * The literal of a typed value; NULL when it has no text.
	 */
	public Literal(TypedValue value) {
		this(value.getText() == null ? LiteralType.NULL : value.getType(), value.getText() == null ? "NULL" : value.getText());
	}

	private static Object toValue(LiteralType type, String text) {
		switch (type) {
		case NULL:
			return null;
		case BOOLEAN:
			return Boolean.valueOf(text);
		case NUMBER:
			if (text.indexOf('e') >= 0 || text.indexOf('E') >= 0)
				return Double.valueOf(text);
			BigDecimal d = new BigDecimal(text);
			if (d.scale() > 0)
				return d;
			int bits = d.toBigInteger().bitLength();
			return bits < 32 ? (Object) Integer.valueOf(d.intValue()) : bits < 64 ? (Object) Long.valueOf(d.longValue()) : d;
		default:
			return text;
		}
	}

	public LiteralType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The constant's own text, a string without its quotes.
	 */
	@Override
	public Token getToken() {
		return new Token(type == LiteralType.STRING ? SqlParser.STRING
				: type == LiteralType.NUMBER ? SqlParser.NUMBER : SqlParser.NAME, text);
	}

	@Override
	public boolean isResolved() {
		return true;
	}

	@Override
	public ValueData getPlan() {
		return new ValueData(getSqlType(), value);
	}

	@Override
	public Object evaluate(EvalContext ctx) {
		return value;
	}

	@Override
	public int getSqlType() {
		return ValueComparator.sqlTypeOf(value);
	}

	@Override
	public Object clone() {
		return new Literal(type, text);
	}

	@Override
	public String toString() {
		return type == LiteralType.STRING ? "'" + text.replace("'", "''") + "'" : type == LiteralType.NULL ? "NULL" : text;
	}
}
