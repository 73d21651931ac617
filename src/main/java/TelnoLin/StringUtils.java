package TelnoLin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The driver's string, number, error-text and file helpers. Every method accepts null where a
 * string is expected. Several members are the same helper under the names its callers use.
 */
public final class StringUtils {

	/**
	 * The line break of this system.
	 */
	public static final String NEWLINE = System.lineSeparator();

	private StringUtils() {
	}

	// ---- emptiness and defaults ----

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True when the text holds something other than whitespace.
	 */
	public static boolean hasContent(String s) {
		return !isBlank(s);
	}

	/**
	 * The first argument unless it is null or empty, else the second.
	 */
	public static String firstNonEmpty(String s, String fallback) {
		return isEmpty(s) ? fallback : s;
	}

	public static String ifEmpty(String s, String fallback) {
		return firstNonEmpty(s, fallback);
	}

	public static String defaultIfEmpty(String s, String fallback) {
		return firstNonEmpty(s, fallback);
	}

	public static String coalesce(String s, String fallback) {
		return firstNonEmpty(s, fallback);
	}

	// ---- comparison ----

	/**
	 * Case-sensitive equality; two nulls are equal.
	 */
	public static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equals(String a, String b) {
		return equal(a, b);
	}

	public static boolean isEqual(String a, String b) {
		return equal(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * Equality ignoring case and surrounding whitespace, for keywords such as "inf".
	 */
	public static boolean matchesLiteral(String value, String literal) {
		return value != null && literal != null && value.trim().equalsIgnoreCase(literal.trim());
	}

	public static boolean startsWith(String s, String prefix) {
		return startsWith(s, prefix, false);
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		return s != null && suffix != null && s.length() >= suffix.length()
				&& s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/**
	 * Compares len characters of a from aOffset with b from bOffset, ignoring case.
	 */
	public static boolean regionMatches(String a, int aOffset, String b, int bOffset, int len) {
		return a != null && b != null && a.regionMatches(true, aOffset, b, bOffset, len);
	}

	/**
	 * Matches a value against a pattern where '*' stands for any run of characters and '?' for
	 * one character.
	 */
	public static boolean matchesWildcard(String value, String pattern, boolean ignoreCase) {
		if (value == null || pattern == null)
			return false;
		if (ignoreCase) {
			value = value.toLowerCase(Locale.ROOT);
			pattern = pattern.toLowerCase(Locale.ROOT);
		}
		int v = 0, p = 0, star = -1, mark = 0;
		while (v < value.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v))) {
				v++;
				p++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = v;
			} else if (star >= 0) {
				p = star + 1;
				v = ++mark;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}

	public static boolean matches(String value, String pattern, boolean ignoreCase) {
		return matchesWildcard(value, pattern, ignoreCase);
	}

	// ---- arrays ----

	public static boolean contains(String[] items, String s) {
		return contains(items, s, false);
	}

	public static boolean contains(String[] items, String s, boolean ignoreCase) {
		if (items != null)
			for (String item : items)
				if (ignoreCase ? equalsIgnoreCase(item, s) : equal(item, s))
					return true;
		return false;
	}

	public static boolean containsString(String[] items, String s) {
		return contains(items, s);
	}

	/**
	 * The position of a keyword in the array, compared ignoring case, or -1.
	 */
	public static int indexOfItem(String[] items, String s) {
		if (items != null)
			for (int i = 0; i < items.length; i++)
				if (equalsIgnoreCase(items[i], s))
					return i;
		return -1;
	}

	public static int indexOfElement(String[] items, String s) {
		return indexOfItem(items, s);
	}

	/**
	 * True when the text holds the part.
	 */
	public static boolean contains(String s, String part, boolean ignoreCase) {
		return s != null && part != null && (ignoreCase ? s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : s.contains(part));
	}

	/**
	 * The code of a certificate store type name (JwtSigner.STORE_TYPES, any case); -1 for another
	 * name or null.
	 */
	public static int parseCertStoreType(String name) {
		return name == null ? -1 : indexOfItem(JwtSigner.STORE_TYPES, name.trim());
	}

	/**
	 * Joins items[from] to items[to - 1] with the separator.
	 */
	public static String join(String separator, String[] items, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			if (i > from)
				sb.append(separator);
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * The keys of a map, as a snapshot that the map may change under.
	 */
	public static <K> Enumeration<K> keys(Map<K, ?> map) {
		return Collections.enumeration(new ArrayList<K>(map.keySet()));
	}

	// ---- splitting and editing ----

	/**
	 * Splits at any of the delimiter characters; each part is trimmed when trim is set, and empty
	 * parts are dropped when omitEmpty is set. Null gives an empty array.
	 */
	public static String[] split(String s, boolean trim, String delimiters, boolean omitEmpty) {
		List<String> parts = new ArrayList<String>();
		if (s != null) {
			int start = 0;
			for (int i = 0; i <= s.length(); i++) {
				if (i == s.length() || delimiters.indexOf(s.charAt(i)) >= 0) {
					String part = s.substring(start, i);
					if (trim)
						part = part.trim();
					if (!omitEmpty || part.length() > 0)
						parts.add(part);
					start = i + 1;
				}
			}
		}
		return parts.toArray(new String[0]);
	}

	public static String[] split(String s, boolean trim, String delimiters) {
		return split(s, trim, delimiters, true);
	}

	public static String[] split(String s, boolean trim, char delimiter) {
		return split(s, trim, String.valueOf(delimiter), true);
	}

	public static String[] split(String s, char delimiter) {
		return split(s, false, String.valueOf(delimiter), false);
	}

	/**
	 * Splits at each occurrence of the separator text, keeping empty parts.
	 */
	public static String[] split(String s, String separator) {
		List<String> parts = new ArrayList<String>();
		if (s != null) {
			int start = 0, i;
			while ((i = s.indexOf(separator, start)) >= 0) {
				parts.add(s.substring(start, i));
				start = i + separator.length();
			}
			parts.add(s.substring(start));
		}
		return parts.toArray(new String[0]);
	}

	public static String[] splitPath(String s, boolean trim, String delimiters, boolean omitEmpty) {
		return split(s, trim, delimiters, omitEmpty);
	}

	public static String[] tokenize(String s, String delimiters) {
		return split(s, true, delimiters, true);
	}

	/**
	 * The letters and digits of the text.
	 */
	public static String toAlphanumeric(String s) {
		return s == null ? null : s.replaceAll("[^\\p{Alnum}]", "");
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String replace(String s, String target, String replacement) {
		return s == null || isEmpty(target) ? s : s.replace(target, replacement == null ? "" : replacement);
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase(Locale.ROOT);
	}

	/**
	 * Trimmed and lower-cased, for comparing content types, prefixes and the like.
	 */
	public static String normalize(String s) {
		return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * The key a category or filter name is stored under: trimmed and lower-cased.
	 */
	public static String toKey(String s) {
		return normalize(s);
	}

	/**
	 * A name without surrounding whitespace and without enclosing brackets, quotes or back
	 * quotes.
	 */
	public static String normalizeName(String s) {
		if (s == null)
			return null;
		s = s.trim();
		if (s.length() >= 2) {
			char first = s.charAt(0), last = s.charAt(s.length() - 1);
			if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`'))
				s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Replaces {0}, {1} ... with the arguments. A placeholder without an argument is kept when
	 * keepMissing is set, else removed. Quotes have no special meaning.
	 */
	public static String format(String pattern, boolean keepMissing, Object[] args) {
		if (pattern == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int close = c == '{' ? pattern.indexOf('}', i) : -1;
			if (close > i + 1 && isInteger(pattern.substring(i + 1, close))) {
				int n = Integer.parseInt(pattern.substring(i + 1, close).trim());
				if (args != null && n >= 0 && n < args.length)
					sb.append(args[n]);
				else if (keepMissing)
					sb.append(pattern, i, close + 1);
				i = close + 1;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the XML special characters of a text.
	 */
	public static String escape(String s) throws IOException {
		Writer out = new StringWriter();
		if (s != null)
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&': out.write("&amp;"); break;
				case '<': out.write("&lt;"); break;
				case '>': out.write("&gt;"); break;
				case '"': out.write("&quot;"); break;
				case '\'': out.write("&apos;"); break;
				default: out.write(c);
				}
			}
		return out.toString();
	}

	/**
	 * escape, which a StringWriter never fails.
	 */
	public static String escapeXml(String s) {
		try {
			return escape(s);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Appends a value to a JSON text: quoted and escaped when quote is set, else as it stands.
	 */
	public static void appendJsonValue(String value, boolean quote, StringBuilder buffer) {
		if (!quote || value == null) {
			buffer.append(value);
			return;
		}
		buffer.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"': buffer.append("\\\""); break;
			case '\\': buffer.append("\\\\"); break;
			case '\n': buffer.append("\\n"); break;
			case '\r': buffer.append("\\r"); break;
			case '\t': buffer.append("\\t"); break;
			case '\b': buffer.append("\\b"); break;
			case '\f': buffer.append("\\f"); break;
			default:
				if (c < 0x20)
					buffer.append(String.format("\\u%04x", (int) c));
				else
					buffer.append(c);
			}
		}
		buffer.append('"');
	}

	// ---- numbers and booleans ----

	/**
	 * The whole number a text gives, else the default.
	 */
	public static long toLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static boolean isInteger(String s) {
		if (isEmpty(s))
			return false;
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNumeric(String s) {
		if (isBlank(s))
			return false;
		try {
			new java.math.BigDecimal(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True for "true", "yes", "on" (any case) and for a number other than zero.
	 */
	public static boolean isTrueValue(String s) {
		if (isBlank(s))
			return false;
		s = s.trim();
		if (isNumeric(s))
			return new java.math.BigDecimal(s).signum() != 0;
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on");
	}

	/**
	 * Parses an integer; throws NumberFormatException for text that is none.
	 */
	public static int parseInt(String s) {
		if (s == null)
			throw new NumberFormatException("null");
		return Integer.parseInt(s.trim());
	}

	/**
	 * The integer in the text, or the default when the text is null or empty. Other text that
	 * is no integer is an error.
	 */
	public static int toInt(String s, int defaultValue) throws QueryException {
		if (isEmpty(s))
			return defaultValue;
		if (!isInteger(s))
			throw new QueryException("", "The value '" + s + "' is not a valid integer.");
		return Integer.parseInt(s.trim());
	}

	/**
	 * Like toInt, but text that is no integer gives the default.
	 */
	public static int parseInteger(String s, int defaultValue) {
		return isInteger(s) ? Integer.parseInt(s.trim()) : defaultValue;
	}

	public static int parseInteger(String s) {
		return parseInteger(s, 0);
	}

	/**
	 * "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false (any case); null or
	 * empty text gives the default, and other text is an error.
	 */
	public static boolean toBoolean(String s, boolean defaultValue) throws QueryException {
		if (isBlank(s))
			return defaultValue;
		Boolean value = booleanOf(s);
		if (value == null)
			throw new QueryException("", "The value '" + s + "' is not a valid boolean.");
		return value.booleanValue();
	}

	/**
	 * Like toBoolean, but text that is no boolean gives the default.
	 */
	public static boolean parseBoolean(String s, boolean defaultValue) {
		Boolean value = isBlank(s) ? null : booleanOf(s);
		return value == null ? defaultValue : value.booleanValue();
	}

	private static Boolean booleanOf(String s) {
		s = s.trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1"))
			return Boolean.TRUE;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off") || s.equals("0"))
			return Boolean.FALSE;
		return null;
	}

	public static String toString(int n) {
		return Integer.toString(n);
	}

	public static String intToString(int n) {
		return Integer.toString(n);
	}

	public static String fromInt(int n) {
		return Integer.toString(n);
	}

	/**
	 * A key number as a row value.
	 */
	public static Integer toValue(int n) {
		return Integer.valueOf(n);
	}

	/**
	 * The name of the n-th element of a list: its index as text.
	 */
	public static String indexToName(int index) {
		return Integer.toString(index);
	}

	/**
	 * The value as hex digits, two for each of its byte count low bytes.
	 */
	public static String toPaddedHex(short value, int byteCount, boolean upperCase) {
		String hex = Integer.toHexString(value & 0xFFFF);
		StringBuilder sb = new StringBuilder();
		for (int i = hex.length(); i < byteCount * 2; i++)
			sb.append('0');
		sb.append(hex);
		return upperCase ? sb.toString().toUpperCase(Locale.ROOT) : sb.toString();
	}

	/**
	 * The 16 bytes of a UUID in its text form, most significant first.
	 */
	public static byte[] uuidToBytes(String uuid) {
		UUID u = UUID.fromString(uuid.trim());
		return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
	}

	public static String newUniqueId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- bytes ----

	public static byte[] toBytes(String s, String charset) {
		return s.getBytes(Charset.forName(charset));
	}

	public static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s.trim());
	}

	// ---- errors and objects ----

	/**
	 * Evaluates a script expression ([name | formatter] substitutions) in a script run: the
	 * expression given, else the value's own text.
	 */
	public static ScriptExpression.Evaluation evaluateWith(String value, ScriptContext context, String expression) throws ActionException {
		return new ScriptExpression.Evaluation(new ScriptExpression(expression != null ? expression : value, null).evaluate(context));
	}

	public static String toText(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * The text that reports an error: its message, or its class name when it has none.
	 */
	public static String getMessage(Throwable e) {
		if (e == null)
			return "";
		String message = e.getMessage();
		return isEmpty(message) ? e.getClass().getName() : message;
	}

	public static String messageOf(Throwable e) {
		return getMessage(e);
	}

	public static String errorText(Throwable e) {
		return getMessage(e);
	}

	public static String describe(Throwable e) {
		return getMessage(e);
	}

	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * The name a function reports errors under: its class name without the "Function" suffix, in
	 * upper case (IfFunction gives "IF").
	 */
	public static String getClassName(Object function) {
		String name = function.getClass().getSimpleName();
		if (name.endsWith("Function") && name.length() > "Function".length())
			name = name.substring(0, name.length() - "Function".length());
		return name.toUpperCase(Locale.ROOT);
	}

	public static String functionName(Object function) {
		return getClassName(function);
	}

	public static String nameOf(Object function) {
		return getClassName(function);
	}

	public static Object newInstance(Class<?> type) throws ReflectiveOperationException {
		return type.getDeclaredConstructor().newInstance();
	}

	public static String getSystemProperty(String key, String defaultValue) {
		try {
			return System.getProperty(key, defaultValue);
		} catch (SecurityException e) {
			return defaultValue;
		}
	}

	/**
	 * Waits on the lock (which the caller holds) for up to ms milliseconds. An interrupt ends the
	 * wait; it is kept on the thread when keepInterrupt is set.
	 */
	public static void waitOn(Object lock, int ms, boolean keepInterrupt) {
		try {
			lock.wait(ms);
		} catch (InterruptedException e) {
			if (keepInterrupt)
				Thread.currentThread().interrupt();
		}
	}

	public static void notifyAllOn(Object lock) {
		lock.notifyAll();
	}

	// ---- records ----

	/**
	 * Copies every value of source into target; a name the target already holds is replaced only
	 * when overwrite is set.
	 */
	public static void mergeInto(ColumnRecord source, ColumnRecord target, boolean overwrite) {
		if (source == null || target == null)
			return;
		for (String name : source.getNames()) {
			if (!overwrite && target.countValues(name) > 0)
				continue;
			int count = source.countValues(name);
			target.set(name, count == 1 ? source.get(name, 0) : null);
			for (int i = 0; count > 1 && i < count; i++)
				target.set(name + "#" + (i + 1), source.get(name, i));
		}
	}

	/**
	 * The values whose names match a pattern "prefix:*" (ignoring case), keyed by the rest of the
	 * name; null when there are none.
	 */
	public static Hashtable<String, Object> collectParams(ColumnRecord record, String pattern) {
		Hashtable<String, Object> values = null;
		int prefix = pattern.length() - 1;
		for (String name : record.getNames(pattern)) {
			String value = record.get(name);
			if (value == null || name.length() <= prefix)
				continue;
			if (values == null)
				values = new Hashtable<String, Object>();
			values.put(name.substring(prefix), value);
		}
		return values;
	}

	public static void applyInputs(ColumnRecord inputs, ColumnRecord target, boolean overwrite) {
		mergeInto(inputs, target, overwrite);
	}

	// ---- files ----

	/**
	 * Joins a directory and a name with one separator.
	 */
	public static String combinePath(String dir, String name) {
		if (isEmpty(dir))
			return name;
		if (isEmpty(name))
			return dir;
		boolean dirEnds = dir.endsWith("/") || dir.endsWith(File.separator);
		boolean nameStarts = name.startsWith("/") || name.startsWith(File.separator);
		if (dirEnds && nameStarts)
			return dir + name.substring(1);
		return dirEnds || nameStarts ? dir + name : dir + File.separator + name;
	}

	/**
	 * The path as a folder, ending in a separator; a relative one under getAppDataDir() when
	 * inAppData is set.
	 */
	public static String toFolderPath(String path, boolean inAppData) {
		if (isEmpty(path))
			return path;
		if (inAppData && !new File(path).isAbsolute())
			path = combinePath(getAppDataDir(), path);
		return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
	}

	public static String joinPath(String dir, String name) {
		return combinePath(dir, name);
	}

	/**
	 * The path of a file in a location: the location itself when it is not a directory (it
	 * names the file already), else the name under it. Without a location, the name.
	 */
	public static String resolvePath(String location, String name) {
		if (isEmpty(location))
			return name;
		return new File(location).isDirectory() ? combinePath(location, name) : location;
	}

	/**
	 * A path resolved against a home directory unless it is absolute; canonical when asked.
	 */
	public static String resolvePath(String home, String path, boolean canonical) throws IOException {
		File f = new File(path);
		if (!f.isAbsolute() && !isEmpty(home))
			f = new File(home, path);
		return canonical ? f.getCanonicalPath() : f.getAbsolutePath();
	}

	/**
	 * A path made absolute (canonical when asked and possible); an empty path is the working
	 * directory.
	 */
	public static String toAbsolutePath(String path, boolean canonical) {
		File f = new File(isEmpty(path) ? "." : path);
		try {
			return canonical ? f.getCanonicalPath() : f.getAbsolutePath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}

	/**
	 * The path without "." and ".." steps, in the platform's separators; a relative path stays
	 * relative.
	 */
	public static String toCanonical(String path) throws IOException {
		try {
			return Paths.get(path).normalize().toString();
		} catch (InvalidPathException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * A local path without a "file://" prefix, absolute and without "." and ".." steps.
	 */
	public static String normalizePath(String path) {
		if (startsWith(path, "file://", true))
			path = path.substring("file://".length());
		return Paths.get(path).toAbsolutePath().normalize().toString();
	}

	/**
	 * The absolute path of a directory, or null for an empty one. A jar location stays as given.
	 */
	public static String resolveDirectory(String dir) {
		if (isEmpty(dir))
			return null;
		return isJarPath(dir) ? dir : new File(dir).getAbsolutePath();
	}

	public static boolean fileExists(String path) {
		return !isEmpty(path) && new File(path).exists();
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	public static boolean isDirectory(String path) {
		return !isEmpty(path) && new File(path).isDirectory();
	}

	public static boolean isWritable(File file) {
		return file != null && file.canWrite();
	}

	/**
	 * True when the text is a path this system can name.
	 */
	public static boolean isValidPath(String path) {
		if (isEmpty(path))
			return false;
		try {
			Paths.get(path);
			return true;
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Compares two paths with '\' and '/' taken as the same and trailing separators ignored.
	 */
	public static boolean pathEquals(String a, String b, boolean ignoreCase) {
		if (a == null || b == null)
			return a == b;
		a = a.replace('\\', '/').replaceAll("/+$", "");
		b = b.replace('\\', '/').replaceAll("/+$", "");
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * True for a UNC path (\\server\share or //server/share).
	 */
	public static boolean isNetworkPath(String path) {
		return path != null && (path.startsWith("\\\\") || path.startsWith("//"));
	}

	/**
	 * True when the text is content (XML, JSON or a data: URI) rather than a path.
	 */
	public static boolean isInlineContent(String s) {
		if (s == null)
			return false;
		String t = s.trim();
		return t.startsWith("<") || t.startsWith("[") || t.startsWith("{") || startsWith(t, "data:", true);
	}

	/**
	 * The root of the path's file system, or null for a relative path.
	 */
	public static String getRootDir(String path) {
		try {
			Path root = Paths.get(path).getRoot();
			return root == null ? null : root.toString();
		} catch (InvalidPathException e) {
			return null;
		}
	}

	/**
	 * Fails with FileNotFoundException unless the root (when given) and the path exist.
	 */
	public static void checkAccessible(String path, String root) throws IOException {
		if (root != null && !new File(root).exists())
			throw new FileNotFoundException(root);
		if (isEmpty(path) || !new File(path).exists())
			throw new FileNotFoundException(path);
	}

	/**
	 * The names in a directory that match the mask ("*.dll"), ignoring case; none for a missing
	 * directory.
	 */
	public static String[] listFiles(String dir, String mask) {
		String[] names = new File(dir).list();
		List<String> result = new ArrayList<String>();
		if (names != null)
			for (String name : names)
				if (matchesWildcard(name, mask, true))
					result.add(name);
		return result.toArray(new String[0]);
	}

	/**
	 * True for a location inside a jar: "jar:file:/app.jar!/folder" or "jar://folder".
	 */
	public static boolean isJarPath(String path) {
		return startsWith(path, "jar:", true);
	}

	/**
	 * The resource path of a "jar://" location.
	 */
	public static String stripJarPrefix(String path) {
		if (startsWith(path, "jar://", true))
			return path.substring("jar://".length());
		return startsWith(path, "jar:", true) ? path.substring("jar:".length()) : path;
	}

	/**
	 * The resource paths of the files under the folder of a "jar:file:/app.jar!/folder" location.
	 */
	public static String[] listJarEntries(String location) throws IOException {
		String spec = stripJarPrefix(location);
		int bang = spec.indexOf('!');
		String jarPath = bang < 0 ? spec : spec.substring(0, bang);
		String folder = bang < 0 ? "" : spec.substring(bang + 1);
		if (startsWith(jarPath, "file:", true))
			jarPath = jarPath.substring("file:".length());
		while (folder.startsWith("/"))
			folder = folder.substring(1);
		if (folder.length() > 0 && !folder.endsWith("/"))
			folder += "/";
		List<String> result = new ArrayList<String>();
		try (JarFile jar = new JarFile(jarPath)) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (!entry.isDirectory() && name.startsWith(folder) && name.indexOf('/', folder.length()) < 0)
					result.add(name);
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * The UTF-8 text of a file in a directory; "" when no directory is given or the file is
	 * missing.
	 */
	public static String readFile(String dir, String name) throws IOException {
		if (isEmpty(dir))
			return "";
		File f = new File(dir, name);
		if (!f.isFile())
			return "";
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Creates the directory and any missing parents.
	 */
	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}

	public static void ensureDirectory(String path) {
		createDirectory(path);
	}

	public static boolean deleteFile(String path) {
		return !isEmpty(path) && new File(path).delete();
	}

	/**
	 * The part of a path after its last '/' or '\'.
	 */
	public static String getFileName(String path) {
		if (path == null)
			return null;
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	/**
	 * The file name in a path or URI, with %xx escapes decoded.
	 */
	public static String fileNameOf(String path) throws IOException {
		String name = getFileName(path);
		return name == null ? null : URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
	}

	/**
	 * The extension of a path's file name, without the dot; "" when it has none.
	 */
	public static String getExtension(String path) {
		String name = getFileName(path);
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getTempDirectory() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * The folder applications keep their data in: APPDATA on Windows, else the home folder.
	 */
	public static String getAppDataDir() {
		String appData = System.getenv("APPDATA");
		return isEmpty(appData) ? System.getProperty("user.home") : appData;
	}

	// ---- HTTP and AWS settings ----

	/**
	 * Fails unless url is an http:// or https:// URL with a host.
	 */
	public static void validateUrl(String url) throws QueryException {
		java.net.URI uri;
		try {
			uri = new java.net.URI(url);
		} catch (java.net.URISyntaxException e) {
			throw Messages.createError("The URL {0} is not valid: {1}", url, e.getMessage());
		}
		if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme()) || isEmpty(uri.getHost()))
			throw Messages.createError("The URL {0} is not valid: it must be http:// or https:// and name a host.", url);
	}

	/**
	 * Adds the error answers' code and message paths and the retry rules (a path of the answer
	 * and the value there that makes a request be tried again, by the match mode) to the settings
	 * that HttpRequestSettings reads.
	 */
	public static void addResponseMatchers(ColumnRecord record, String[] codePaths, String[] messagePaths, String[] retryPaths,
			String[] retryValues, String match) {
		for (String path : codePaths)
			record.set("errorcodepath#", path);
		for (String path : messagePaths)
			record.set("errormessagepath#", path);
		for (int i = 0; i < retryPaths.length; i++) {
			record.set("errorretrypath#", retryPaths[i]);
			record.set("errorretryvalue#", retryValues[i]);
		}
		record.set("retrymatch", match);
	}

	/**
	 * Sets a value where the record has none.
	 */
	public static void putDefault(ColumnRecord record, String name, String value) {
		if (isEmpty(record.get(name)))
			record.set(name, value);
	}

	/**
	 * The text of base64 (UTF-8).
	 */
	public static String decodeBase64(String s) {
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	/**
	 * A value of an answer without its line breaks (a pretty-printed answer's), trimmed when trim.
	 */
	public static String normalize(String s, boolean trim) {
		if (s == null)
			return null;
		s = s.replace("\r", "").replace("\n", "");
		return trim ? s.trim() : s;
	}

	/**
	 * Percent-encodes as RFC 3986 asks (what AWS signatures and OAuth compare).
	 */
	public static String urlEncode(String s) {
		return java.net.URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * A form of name, value pairs (application/x-www-form-urlencoded); pairs with an empty value
	 * are left out.
	 */
	public static String toForm(String... pairs) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			if (!isEmpty(pairs[i + 1]))
				form.append(form.length() == 0 ? "" : "&").append(urlEncode(pairs[i])).append('=').append(urlEncode(pairs[i + 1]));
		return form.toString();
	}
}
