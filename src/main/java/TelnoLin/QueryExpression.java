package TelnoLin;

/**
 * A query: a SELECT (SelectNode), or a set operation of two queries (UnionQuery).
 */
public abstract class QueryExpression extends SqlNode {

	/**
	 * The items of the query's rows (a set operation's are its left side's).
	 */
	public abstract SelectList getSelectList();
}
