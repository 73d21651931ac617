package TelnoLin;

/**
 * Writes nodes as SQL of a dialect. The engine's own dialect, which the data requests carry,
 * is the one SqlParser reads; it compares key values of any type with their text, so it takes no
 * function around keys (see JoinFilterOptions).
 */
public class SqlWriter {
	private static final SqlWriter ENGINE = new SqlWriter(null);

	private final String keyFunction;

	private SqlWriter(String keyFunction) {
		this.keyFunction = keyFunction;
	}

	public static SqlWriter dialect() {
		return ENGINE;
	}

	/**
	 * The function the dialect compares GUID keys through, null when it compares their text.
	 */
	public String getKeyFunction() {
		return keyFunction;
	}

	public String render(AbstractQueryNode node) {
		return node.toString();
	}
}
