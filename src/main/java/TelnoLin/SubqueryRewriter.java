package TelnoLin;

import java.util.List;

/**
 * A rewriter of one transformation of a query (each query of a statement, subqueries too), with
 * the scope its tables' columns are looked up in; failures go to errors, the query staying as it
 * was.
 */
public abstract class SubqueryRewriter {
	protected final TransformType transformType;
	protected final RewriteContext scope;
	protected final List<Exception> errors;

	protected SubqueryRewriter(TransformType transformType, RewriteContext scope, List<Exception> errors) {
		this.transformType = transformType;
		this.scope = scope;
		this.errors = errors;
	}

	/**
	 * Rewrites the node when the transformation applies to it.
	 */
	public void apply(SqlNode node, RewriteContext context) {
		if (needsRewrite(node))
			rewrite(node, context);
	}

	public abstract void rewrite(SqlNode node, RewriteContext context);

	protected abstract boolean needsRewrite(SqlNode node);

	/**
	 * Whether the node is a query that reads a table.
	 */
	protected boolean isCandidate(SqlNode node) {
		return node instanceof SelectNode && ((SelectNode) node).getFrom() != null;
	}
}
