package EvviLor;

import TelnoLin.StringUtils;

/**
 * The TelnoLin StringUtils helpers under the name this package's functions use.
 */
final class TextUtil {

	private TextUtil() {
	}

	static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	static boolean equalsIgnoreCase(String a, String b) {
		return StringUtils.equalsIgnoreCase(a, b);
	}

	static String orDefault(String s, String defaultValue) {
		return StringUtils.ifEmpty(s, defaultValue);
	}
}
