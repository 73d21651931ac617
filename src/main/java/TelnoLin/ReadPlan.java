package TelnoLin;

import java.util.ArrayList;

/**
 * What a reader reads from a file: the row groups and the projected schema.
 */
public class ReadPlan {
	private final ArrayList<RowGroupInfo> blocks;
	private final NestedType projection;

	ReadPlan(ArrayList<RowGroupInfo> blocks, NestedType projection) {
		this.blocks = blocks;
		this.projection = projection;
	}

	public ArrayList<RowGroupInfo> getBlocks() {
		return blocks;
	}

	public NestedType getProjection() {
		return projection;
	}
}
