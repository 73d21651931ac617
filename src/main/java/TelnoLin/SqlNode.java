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
	 * The alias the node is given (a select item's, a table's, a function call's), null for none.
	 */
	public String getAlias() {
		return null;
	}

	public boolean hasAlias() {
		return getAlias() != null;
	}

	/**
	 * The aliases the node gives to the items of a query, none for most nodes.
	 */
	public java.util.List<String> getAliases() {
		return java.util.Collections.emptyList();
	}

	/**
	 * The node's child nodes, nested queries included, in order.
	 */
	public java.util.List<? extends SqlNode> getNodes() {
		return java.util.Collections.emptyList();
	}

	/**
	 * Copies a child node for copyFrom, keeping null.
	 */
	@SuppressWarnings("unchecked")
	static <T extends AbstractQueryNode> T copy(T node) {
		return node == null ? null : (T) node.clone();
	}
}
