package TelnoLin;

/**
 * How JoinRowList writes the filter that pushes the indexed rows' keys to the joined table (of
 * the alias, on the connection): at most maxDetails key values (any number when negative), and
 * the function that GUID keys are compared through in the dialect, when it needs one. The
 * engine's dialect writes the filter alike for every table and connection.
 */
public class JoinFilterOptions {
	private final int maxDetails;

	public JoinFilterOptions(int maxDetails, String alias, PropertySource connection) {
		this.maxDetails = maxDetails;
	}

	public int getMaxDetails() {
		return maxDetails;
	}

	/**
	 * The dialect's function for GUID keys.
	 */
	public String getLimit() {
		return SqlWriter.dialect().getKeyFunction();
	}

	public boolean hasLimit() {
		return getLimit() != null;
	}

	/**
	 * A GUID key value as the key function takes it: its text.
	 */
	public Literal transform(Literal value) {
		return new Literal(LiteralType.STRING, value.getText());
	}
}
