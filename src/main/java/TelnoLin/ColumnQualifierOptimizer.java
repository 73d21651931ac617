package TelnoLin;

import java.util.List;

/**
 * Removes the catalog and schema from the qualifiers of a query's columns (cat.schema.t.col
 * becomes t.col), telling the observer of each change.
 */
public class ColumnQualifierOptimizer extends NodeVisitor {
	private OptimizerObserver observer;

	public ColumnQualifierOptimizer(NodeVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	public void optimize(SqlNode node, RewriteContext options, OptimizerObserver observer) {
		this.observer = observer;
		try {
			visit(node, options, SelectPhase.Full);
		} catch (Exception e) {
			errors.add(e);
		}
	}

	@Override
	public void visit(SqlNode node, RewriteContext context, SelectPhase phase) throws Exception {
		if (!(node instanceof SelectNode))
			return;
		((SelectNode) node).rewrite(e -> {
			if (!(e instanceof ColumnReference) || !((ColumnReference) e).hasCatalogQualifier())
				return e;
			ColumnReference plain = ((ColumnReference) e).withoutCatalogQualifier();
			if (observer != null)
				observer.changed(e, plain);
			return plain;
		});
		new NodeWalker(this, errors, context, phase).walk(node);
	}
}
