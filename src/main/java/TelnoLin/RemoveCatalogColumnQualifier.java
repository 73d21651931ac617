package TelnoLin;

import java.util.List;

/**
 * Optimizer that removes catalog column qualifiers.
 *
 */
public final class RemoveCatalogColumnQualifier extends RewriteRule {

    /**
     * Construct this optimizer and assign it an id.
     */
    public RemoveCatalogColumnQualifier(final RewriteContext opts,
            final List<Exception> notices) {
        super(RewriteRuleType.RemoveCatalogColumnQualifier,
                opts,
                notices);
    }

    @Override
    public void run(final SqlNode dom,
      final OptimizerObserver observer) {

        /* Perform a column Qualifier Optimization */
        final ColumnQualifierOptimizer optimizer =
            new ColumnQualifierOptimizer(null, this.notices);
        // Each run uses a new ColumnQualifierOptimizer. It shares this optimizer's notices list
        // and options, so its notices land in the same list.
        optimizer.optimize(dom, this.options, observer);
    }

    /**
     * Tells whether this optimizer applies to the given node.
     *
     * @param dom The root node.
     */
    @Override
    protected boolean isApplicable(final SqlNode dom) {

        // Whether this optimizer applies depends only on isEnabledFor.
        return isEnabledFor(dom);
    }
}
