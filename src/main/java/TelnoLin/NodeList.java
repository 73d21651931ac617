package TelnoLin;

import java.util.ArrayList;

/**
 * An ordered list of SQL tree nodes; clone() copies the nodes too.
 */
public class NodeList<T extends AbstractQueryNode> extends ArrayList<T> {

	@Override
	@SuppressWarnings("unchecked")
	public NodeList<T> clone() {
		NodeList<T> copy = (NodeList<T>) super.clone();
		copy.replaceAll(SqlNode::copy);
		return copy;
	}
}
