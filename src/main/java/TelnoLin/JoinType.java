package TelnoLin;

/**
 * The kinds of join: INNER gives the pairs of rows whose condition holds, LEFT [OUTER] also each
 * left row that pairs with none, with NULL for the right table's columns.
 */
public enum JoinType {
	Inner("JOIN"), Left("LEFT JOIN");

	private final String keyword;

	JoinType(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public String toString() {
		return keyword;
	}
}
