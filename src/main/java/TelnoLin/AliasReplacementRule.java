/*
 * Rewrite rule of kind ReplaceAliasInProjection that passes a SQL node, the shared rewrite context
 * and the select phase to an AliasReplacer, and accepts a node only when isApplicable does.
 */
package TelnoLin;

import java.util.List;

public final class AliasReplacementRule
    extends RewriteRule {
    public AliasReplacementRule(final RewriteContext ctx1, final List<Exception> errs) {
        super(RewriteRuleType.ReplaceAliasInProjection, ctx1, errs);
    }

    @Override
    public void rewrite(final SqlNode node, final SelectPhase phase) {
        // A new replacer is built on each call, so no state carries between rewrites; it reports
        // into this rule's error list.
        final AliasReplacer replacer = new AliasReplacer(null, errors);
        replacer.replace(node, context, phase);
    }

    @Override
    protected boolean canRewrite(final SqlNode node) {
        return this.isApplicable(node);
    }
}
