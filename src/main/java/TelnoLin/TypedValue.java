package TelnoLin;

/**
 * A value as SQL text of a literal kind; null text is NULL.
 */
public class TypedValue {
	private final LiteralType type;
	private final String text;

	public TypedValue(LiteralType type, String text) {
		this.type = type;
		this.text = text;
	}

	public LiteralType getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
