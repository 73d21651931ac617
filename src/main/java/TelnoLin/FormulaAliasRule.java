/*
 * Decides whether a query expression carries aliases and, if it does, hands the whole tree to a
 * formula alias fixer that shares this rule's exception list.
 */
package TelnoLin;

import java.util.List;

/**
 * Applies the formula alias fixer to query expressions that have aliases.
 */
final class FormulaAliasRule extends RewriteRule {
	
	public FormulaAliasRule(RewriteContext context, List<Exception> exceptions) {
		super(RewriteRuleType.FormulaAlias, context, exceptions);
	}

	@Override
	public void apply(SqlNode query, RewriteContext options) {
		FormulaAliasFixer fixer =
			new FormulaAliasFixer(
						null, exceptions);

		fixer.fixAliases(query, context, options);
	}

	@Override
	protected boolean appliesTo(SqlNode query) {
		if (!(query instanceof QueryExpression)) {
			return false;
		}
		
		// Any other node, or a query expression with an empty alias list, is skipped.
		return query.getAliases().size()
			!= 0;
	}
}
