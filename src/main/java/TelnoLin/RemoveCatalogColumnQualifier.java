package TelnoLin;

import java.util.List;

/**
 * Optimizer that removes catalog column qualifiers.
 *
 */
public final class RemoveCatalogColumnQualifier extends Optimizer {

    /**
     * Construct this optimizer and assign it an id.
     */
    public RemoveCatalogColumnQualifier(final OptimizerOptions opts,
            final List<Exception> notices) {
        super(OptimizerType.RemoveCatalogColumnQualifier,
                opts,
                notices);
    }

    @Override
    public void run(final SyntaxNode dom,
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
    protected boolean isApplicable(final SyntaxNode dom) {

        // Whether this optimizer applies depends only on isEnabledFor.
        return isEnabledFor(dom);
    }
}
