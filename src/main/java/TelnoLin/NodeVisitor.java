package TelnoLin;

import java.util.List;

/**
 * A visitor of SQL trees in a rewrite pass: it visits a node in a phase of the pass, and keeps the
 * failures it meets in errors.
 */
public abstract class NodeVisitor {
	protected final NodeVisitor parent;
	protected final List<Exception> errors;

	protected NodeVisitor(NodeVisitor parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	public abstract void visit(SqlNode node, RewriteContext context, SelectPhase phase) throws Exception;
}
