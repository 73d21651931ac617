package TelnoLin;

/**
 * A rule of the rewrite pass that turns one expression into another (a function call named by
 * an alias into the function's call, the type name of a CAST into the engine's). A rule overrides
 * isAliasFunction and rewriteAlias, or canRewrite and rewrite; the others lead to those.
 */
public interface ExpressionRewriteRule {

	default boolean isAliasFunction(Expression e) {
		return canRewrite(e);
	}

	default AbstractQueryNode rewriteAlias(Expression e) throws Exception {
		return rewrite(e);
	}

	default boolean canRewrite(SqlNode node) {
		return node instanceof Expression && isAliasFunction((Expression) node);
	}

	default Expression rewrite(SqlNode node) throws Exception {
		return (Expression) rewriteAlias((Expression) node);
	}
}
