package TelnoLin;

import java.util.Locale;

/**
 * A name of a query, qualified by its schema, with the alias it is known by.
 */
public interface NameRef {

	String getQualifier();

	String getName();

	String getAlias();

	/**
	 * A name as SQL compares names: without regard to case (each part upper-cased).
	 */
	static NameRef of(String qualifier, String name, String alias) {
		String q = upper(qualifier), n = upper(name), a = upper(alias);
		return new NameRef() {
			public String getQualifier() {
				return q;
			}

			public String getName() {
				return n;
			}

			public String getAlias() {
				return a;
			}
		};
	}

	private static String upper(String s) {
		return s == null ? null : s.toUpperCase(Locale.ROOT);
	}
}
