package TelnoLin;

/**
 * Base of the SQL tree's nodes. Each node's clone() builds a new node from copies of its children,
 * so a clone shares no node with the original.
 */
public abstract class SqlNode extends AbstractQueryNode {

	@Override
	public boolean isResolved() {
		return false;
	}

	@Override
	public ValueData getPlan() {
		return new ValueData(java.sql.Types.VARCHAR, toString());
	}

	/**
	 * Copies the state a node gains after it is built (a resolved column, a bound value); this
	 * base has none.
	 */
	@Override
	protected void copyFrom(AbstractQueryNode node) {
	}

	/**
	 * Copies a child node for copyFrom, keeping null.
	 */
	@SuppressWarnings("unchecked")
	static <T extends AbstractQueryNode> T copy(T node) {
		return node == null ? null : (T) node.clone();
	}
}
