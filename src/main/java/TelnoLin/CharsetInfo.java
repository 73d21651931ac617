package TelnoLin;

import java.nio.charset.Charset;

/**
 * The character sets the server speaks, each with its collation (the default one) and MySQL's id
 * of it, and the Java character set of its text.
 */
final class CharsetInfo {

	static final CharsetInfo[] ALL = { new CharsetInfo(8, "latin1", "latin1_swedish_ci", "cp1252 West European", 1, "windows-1252"),
			new CharsetInfo(11, "ascii", "ascii_general_ci", "US ASCII", 1, "US-ASCII"),
			new CharsetInfo(33, "utf8", "utf8_general_ci", "UTF-8 Unicode", 3, "UTF-8"),
			new CharsetInfo(45, "utf8mb4", "utf8mb4_general_ci", "UTF-8 Unicode", 4, "UTF-8"),
			new CharsetInfo(63, "binary", "binary", "Binary pseudo charset", 1, "ISO-8859-1") };

	private final int id;
	private final String charsetName;
	private final String collationName;
	private final String description;
	private final int maxLength;
	private final Charset charset;

	private CharsetInfo(int id, String charsetName, String collationName, String description, int maxLength, String javaName) {
		this.id = id;
		this.charsetName = charsetName;
		this.collationName = collationName;
		this.description = description;
		this.maxLength = maxLength;
		this.charset = Charset.forName(javaName);
	}

	static CharsetInfo forCharset(String name) {
		for (CharsetInfo c : ALL)
			if (c.charsetName.equalsIgnoreCase(name))
				return c;
		return null;
	}

	static CharsetInfo forCollation(String name) {
		for (CharsetInfo c : ALL)
			if (c.collationName.equalsIgnoreCase(name))
				return c;
		return null;
	}

	/**
	 * The character set of a collation id a client gives; utf8mb4 for an id the server doesn't
	 * know (the other collations of the Unicode sets).
	 */
	static CharsetInfo forId(int id) {
		for (CharsetInfo c : ALL)
			if (c.id == id)
				return c;
		return ALL[3];
	}

	String getCharsetName() {
		return charsetName;
	}

	String getCollationName() {
		return collationName;
	}

	String getDescription() {
		return description;
	}

	int getMaxLength() {
		return maxLength;
	}

	int getId() {
		return id;
	}

	boolean isDefault() {
		return true;
	}

	boolean isCompiled() {
		return true;
	}

	int getSortLength() {
		return 1;
	}

	Charset getCharset() {
		return charset;
	}
}
