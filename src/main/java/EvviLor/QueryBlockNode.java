package EvviLor;

import java.util.List;

import TelnoLin.SelectNode;
import TelnoLin.SqlNode;

/**
 * A query block (one SELECT) as the root of a walk: its nodes are the block's.
 */
public class QueryBlockNode extends SqlNode {
	private final SelectNode block;

	public QueryBlockNode(SelectNode block) {
		this.block = block;
	}

	@Override
	public List<? extends SqlNode> getNodes() {
		return block.getNodes();
	}

	@Override
	public Object clone() {
		return new QueryBlockNode((SelectNode) block.clone());
	}

	@Override
	public String toString() {
		return block.toString();
	}
}
