package TelnoLin;

/**
 * A token of the SQL text as SqlParser reads it: its kind and its text (a quoted name or a string
 * without its quotes).
 */
public class Token {
	public static final Token LEFT_PAREN = new Token(SqlParser.SYMBOL, "(");
	public static final Token SEMICOLON = new Token(SqlParser.SYMBOL, ";");

	private final int kind;
	public final String text;

	Token(int kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	/**
	 * Whether the token is the word, without regard to case (a quoted name is no word).
	 */
	public boolean is(String word) {
		return kind == SqlParser.NAME && text.equalsIgnoreCase(word);
	}

	public Object getValue() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Token && ((Token) o).kind == kind && ((Token) o).text.equals(text);
	}

	@Override
	public int hashCode() {
		return kind * 31 + text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
