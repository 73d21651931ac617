package TelnoLin;

import java.util.Arrays;

/**
 * A parenthesized list of nodes, (a, b): a row of key columns or of key values.
 */
public class NodeGroup extends SqlNode {
	private final AbstractQueryNode[] nodes;

	public NodeGroup(AbstractQueryNode[] nodes) {
		this.nodes = nodes;
	}

	@Override
	public Object clone() {
		AbstractQueryNode[] copy = new AbstractQueryNode[nodes.length];
		for (int i = 0; i < copy.length; i++)
			copy[i] = copy(nodes[i]);
		return new NodeGroup(copy);
	}

	@Override
	public String toString() {
		return "(" + SqlParser.join(Arrays.asList(nodes)) + ")";
	}
}
