/*
 * Rewrite rule of type PredictTrue: test defers to the inherited matches, and apply passes the
 * node, the inherited context and the output to a new NestedQueryRewriter built with the errors
 * list.
 */
package TelnoLin;

import java.util.List;

final class AlwaysTrueFilter extends RewriteRule {
    /**
     * Ctor.
     */
    public AlwaysTrueFilter(RewriteContext prediction, List<Exception> warnings) {
        super(RewriteRuleType.PredictTrue, prediction, warnings);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see AbstractFilter#apply(Context,
     *      Output)
     */
    @Override
	public void apply(SqlNode level, RewriteContext output) {
        new NestedQueryRewriter(null, errors).rewrite(level, context, output);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see AbstractFilter#test(Context)
     */
    @Override
	protected boolean test(SqlNode level) {
        return matches(level);
    }
}
