package TelnoLin;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One masking step of SensitiveDataMasker: either hides the value of a named field in a text of
 * some format, or replaces a literal value.
 */
public class MaskRule {

	static final String MASK = "********";

	private final Pattern pattern;
	private final String replacement;

	/**
	 * Replaces every occurrence of value with replace.
	 */
	public MaskRule(String value, String replace) {
		this.pattern = Pattern.compile(Pattern.quote(value));
		this.replacement = Matcher.quoteReplacement(replace == null ? "" : replace);
	}

	/**
	 * Hides the value of the field, named in any case: "field=value" up to ';' (KEY_VALUE),
	 * "field=value" up to '&' (PARAMETER), "field": value (JSON), &lt;field&gt;value&lt;/field&gt;
	 * (XML) or a "field: value" line (HTTP_HEADER).
	 */
	public MaskRule(ContentFormat format, String field) {
		String f = Pattern.quote(field);
		String regex;
		switch (format) {
		case KEY_VALUE:
			regex = "(\\b" + f + "\\s*=\\s*)()[^;\\r\\n]*";
			break;
		case PARAMETER:
			regex = "((?:^|[?&])" + f + "=)()[^&\\s]*";
			break;
		case JSON:
			regex = "(\"" + f + "\"\\s*:\\s*)(\")(?:[^\"\\\\]|\\\\.)*\"";
			break;
		case XML:
			regex = "(<" + f + "\\b[^>/]*>)()[^<]*";
			break;
		default:
			regex = "(^\\s*" + f + "\\s*:\\s*)()[^\\r\\n]*";
		}
		this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		this.replacement = "$1$2" + MASK + "$2";
	}

	/**
	 * The key a field rule is cached under.
	 */
	public static String keyFor(ContentFormat format, String field) {
		return format + ":" + (field == null ? "" : field.toLowerCase(Locale.ROOT));
	}

	public String apply(String text) {
		return text == null ? null : pattern.matcher(text).replaceAll(replacement);
	}
}
