package TelnoLin;

import java.util.List;

/**
 * Finds the queries nested in a query (subqueries in its expressions, ON conditions included)
 * and has the rewriter of the query visit each; those nested deeper are left to that visit. A
 * visit's failure goes to the exceptions, the others still visited.
 */
public class SubqueryVisitor {
	private final QueryRewriter rewriter;
	private final List<Exception> exceptions;
	private final RewriteContext context;
	private final RewriteContext options;

	public SubqueryVisitor(QueryRewriter rewriter, List<Exception> exceptions, RewriteContext context, RewriteContext options) {
		this.rewriter = rewriter;
		this.exceptions = exceptions;
		this.context = context;
		this.options = options;
	}

	/**
	 * Has the rewriter visit each query nested in the SELECT.
	 */
	public void visitQuerySpec(SelectNode query) throws Exception {
		visit(query);
	}

	/**
	 * Has the rewriter visit each query nested in the node, but not the node itself.
	 */
	public void visit(SqlNode node) throws Exception {
		for (SqlNode child : node.getNodes()) {
			if (child instanceof QueryExpression) {
				try {
					rewriter.visit(child, context, options);
				} catch (Exception e) {
					exceptions.add(e);
				}
			} else if (child != null)
				visit(child);
		}
	}
}
