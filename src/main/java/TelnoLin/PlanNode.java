package TelnoLin;

import java.util.ArrayList;

/**
 * A node of a record as JsonPageWriter assembles it from the column cursors: a leaf holds a value,
 * a list holds one wrapper per element (named by its index), a map holds its keys as leaves. A
 * RowGroup is a node of a file's schema tree in the same shape.
 */
public class PlanNode
{
	public String name;
	public Object value;
	public ArrayList<PlanNode> children = new ArrayList<PlanNode>();
	public boolean isLeaf;
	public boolean isList;
	public boolean isListItem;
	public boolean isMap;
	public boolean isWrapper;
	public int index;
	/**
	 * What RowTreeWriter notes on the node while it flattens a record (ParentNode, BaseColumnName,
	 * KeyColumnValue).
	 */
	public java.util.HashMap<String, Object> properties;
}
