package TelnoLin;

/**
 * A message text with its {0}, {1} ... placeholders filled in.
 */
public final class MessageBuilder {

	/**
	 * The ErrorFactory property that holds an error's message.
	 */
	public static final String MESSAGE = "exception.message";

	private final String text;

	private MessageBuilder(String text) {
		this.text = text;
	}

	public static MessageBuilder format(String pattern, Object... args) {
		return new MessageBuilder(StringUtils.format(pattern, true, args));
	}

	public String build() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
