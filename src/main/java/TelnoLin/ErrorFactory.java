package TelnoLin;

import java.util.HashMap;

/**
 * The description of an error: its source and its properties, of which the message
 * (MessageBuilder.MESSAGE) and the code ("exception.code") are read. ExceptionWrapper and
 * ErrorUtils turn it into the exception that is thrown.
 */
public class ErrorFactory {

	/**
	 * The property that holds an error's code.
	 */
	public static final String CODE = "exception.code";

	private final ErrorSource source;
	private final HashMap<String, String> properties;

	public ErrorFactory(String message) {
		this(null, 0, message);
	}

	/**
	 * An error of a source; a code of 0 means none.
	 */
	public ErrorFactory(ErrorSource source, int code, String message) {
		this(source, new HashMap<String, String>());
		properties.put(MessageBuilder.MESSAGE, message);
		if (code != 0)
			properties.put(CODE, String.valueOf(code));
	}

	private ErrorFactory(ErrorSource source, HashMap<String, String> properties) {
		this.source = source;
		this.properties = properties;
	}

	/**
	 * The error a named part (a function, a tag) raises with a message.
	 */
	public static QueryException create(String name, String message) {
		return new QueryException(name, message);
	}

	/**
	 * The description of an exception that was raised.
	 */
	public static ErrorFactory fromException(ActionException e) {
		ErrorFactory f = new ErrorFactory(e.getMessage());
		f.properties.put(CODE, e.getCode());
		return f;
	}

	public ErrorSource getSource() {
		return source;
	}

	/**
	 * The code: the "exception.code" property, else the source's name, else "".
	 */
	public String getCode() {
		String code = properties.get(CODE);
		if (code != null)
			return code;
		return source == null ? "" : source.name();
	}

	public String getMessage() {
		return properties.get(MessageBuilder.MESSAGE);
	}

	/**
	 * The exception this error describes, with its cause (which may be null).
	 */
	QueryException toException(Throwable cause) {
		return new QueryException(getCode(), getMessage(), cause);
	}

	/**
	 * Builds an ErrorFactory step by step.
	 */
	public static class ErrorBuilder {

		private ErrorSource source;
		private final HashMap<String, String> properties = new HashMap<String, String>();

		public ErrorBuilder source(ErrorSource errorSource) {
			this.source = errorSource;
			return this;
		}

		public ErrorBuilder property(String name, String value) {
			properties.put(name, value);
			return this;
		}

		public ErrorBuilder message(String message) {
			return property(MessageBuilder.MESSAGE, message);
		}

		public ErrorBuilder setMessage(String message) {
			return message(message);
		}

		/**
		 * The message of a key as the translator gives it, its {n} markers filled.
		 */
		public ErrorBuilder withMessage(Translator translator, String key, Object... args) {
			return message(MessageFormatter.format(translator, key, args));
		}

		public ErrorBuilder formatMessage(String pattern, Object... args) {
			return message(StringUtils.format(pattern, true, args));
		}

		public ErrorBuilder addDetail(String name, String value) {
			return property(name, value);
		}

		public ErrorBuilder setErrorCode(int code) {
			return property(CODE, String.valueOf(code));
		}

		public ErrorFactory build() {
			return new ErrorFactory(source, new HashMap<String, String>(properties));
		}
	}
}
