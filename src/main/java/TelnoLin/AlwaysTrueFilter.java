package TelnoLin;

import java.util.List;

/**
 * Filter whose prediction type is fixed to PredictTrue.
 */
final class AlwaysTrueFilter extends AbstractFilter {
    /**
     * Ctor.
     */
    public AlwaysTrueFilter(ExpressionNode prediction, List<Exception> warnings) {
        super(PredictionType.PredictTrue, prediction, warnings);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see AbstractFilter#apply(Context,
     *      Output)
     */
    @Override
	public void apply(Context level, Output output) {
        // Passes the expression and output to a NestedQueryRewriter built with no first argument.
        new NestedQueryRewriter(null, warnings).rewrite(level, expression, output);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see AbstractFilter#test(Context)
     */
    @Override
	protected boolean test(Context level) {
        // Delegates to matches.
        return matches(level);
    }
}
