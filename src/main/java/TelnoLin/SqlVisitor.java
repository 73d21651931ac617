package TelnoLin;

/**
 * Visits the nodes of a query: each table it names (visitTable) and each expression
 * (visitExpression), and what they hold; a visit gives back the node it visited.
 */
public abstract class SqlVisitor {

	public void visit(SqlNode node) throws Exception {
		if (node instanceof SqlBuilder)
			visitTable((SqlBuilder) node);
		else if (node instanceof Expression)
			visitExpression((Expression) node);
		else if (node != null)
			visitChildren(node);
	}

	protected SqlBuilder visitTable(SqlBuilder node) throws Exception {
		if (node != null && node.getSubquery() != null)
			visit(node.getSubquery());
		return node;
	}

	protected Expression visitExpression(Expression node) throws Exception {
		visitChildren(node);
		return node;
	}

	private void visitChildren(SqlNode node) throws Exception {
		for (SqlNode child : node.getNodes())
			visit(child);
	}
}
