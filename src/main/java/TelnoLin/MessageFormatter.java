package TelnoLin;

import java.util.Locale;

/**
 * Formats a message key through a translator: the text for the JVM's language, whose {n} markers
 * take the arguments as StringUtils.format fills them (a marker inside quotes too, as in '{0}').
 */
public final class MessageFormatter {

	/**
	 * The locale whose texts a translator holds besides its keys.
	 */
	public static final String TARGET_LOCALE = "ja";

	private MessageFormatter() {
	}

	public static String format(Translator translator, String key, Object[] args) {
		String text = translator.translate(Locale.getDefault().getLanguage(), key);
		return args == null || args.length == 0 ? text : StringUtils.format(text, true, args);
	}
}
