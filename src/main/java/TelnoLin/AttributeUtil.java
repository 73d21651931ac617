package TelnoLin;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers of AttributeSet.
 */
final class AttributeUtil {

	private AttributeUtil() {
	}

	static Enumeration keys(HashMap values) {
		return StringUtils.keys(values);
	}

	/**
	 * Parses "ns:attr", "attr#n" or "attr#"; null for an empty name, an empty base or an index
	 * that is not a positive number. A name is lower-cased unless caseSensitive is set. A ':'
	 * after an '@' does not separate a namespace.
	 */
	static AttributeName parseName(String aName, boolean caseSensitive) {
		if (aName == null || aName.length() == 0)
			return null;
		String s = caseSensitive ? aName : aName.toLowerCase(Locale.ROOT);
		AttributeName info = new AttributeName();
		int hash = s.indexOf('#');
		if (hash >= 0) {
			String idx = s.substring(hash + 1);
			info.hasIndex = true;
			if (idx.length() > 0) {
				info.index = StringUtils.parseInteger(idx, 0);
				if (info.index <= 0)
					return null;
			}
			s = s.substring(0, hash);
		}
		if (s.length() == 0)
			return null;
		info.baseName = s;
		int colon = s.indexOf(':');
		int at = s.indexOf('@');
		if (colon >= 0 && !(at >= 0 && colon > at)) {
			info.namespace = s.substring(0, colon);
			info.name = s.substring(colon + 1);
		} else {
			info.name = s;
		}
		info.isMeta = s.indexOf('*') >= 0 || s.indexOf('?') >= 0;
		return info;
	}
}
