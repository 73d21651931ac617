package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a tree of SQL nodes. With a visitor, walk(node) has it visit each query nested in the
 * node; with a root and a depth, nodes() lists the nodes under the root, entering nested queries
 * up to depth query levels (1: the root's own).
 */
public class NodeWalker {
	private final SqlNode root;
	private final int depth;
	private final NodeVisitor visitor;
	private final List<Exception> errors;
	private final RewriteContext context;
	private final SelectPhase phase;

	public NodeWalker(SqlNode root, int depth) {
		this(root, depth, null, null, null, null);
	}

	public NodeWalker(NodeVisitor visitor, List<Exception> errors, RewriteContext context, SelectPhase phase) {
		this(null, 0, visitor, errors, context, phase);
	}

	private NodeWalker(SqlNode root, int depth, NodeVisitor visitor, List<Exception> errors, RewriteContext context,
			SelectPhase phase) {
		this.root = root;
		this.depth = depth;
		this.visitor = visitor;
		this.errors = errors;
		this.context = context;
		this.phase = phase;
	}

	/**
	 * Has the visitor visit the queries nested in node; a visit's failure joins the errors.
	 */
	public void walk(SqlNode node) throws Exception {
		for (SqlNode child : node.getNodes()) {
			if (child == null)
				continue;
			if (child instanceof SelectNode) {
				try {
					visitor.visit(child, context, phase);
				} catch (Exception e) {
					if (errors == null)
						throw e;
					errors.add(e);
				}
			} else {
				walk(child);
			}
		}
	}

	public List<SqlNode> nodes() {
		List<SqlNode> nodes = new ArrayList<SqlNode>();
		collect(root, 1, nodes);
		return nodes;
	}

	private void collect(SqlNode node, int level, List<SqlNode> nodes) {
		for (SqlNode child : node.getNodes()) {
			if (child == null)
				continue;
			boolean nested = child instanceof SelectNode;
			if (!nested)
				nodes.add(child);
			if (!nested || level < depth)
				collect(child, nested ? level + 1 : level, nodes);
		}
	}
}
