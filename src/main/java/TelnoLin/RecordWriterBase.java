package TelnoLin;

/**
 * Walks a record (a PlanNode tree) for a writer that puts the part of it that belongs to one
 * table into records. recordPath is the table's path ("root" or "root.list"); a root table's
 * writer is in its record from the start, a child table's writer enters one when the walk reaches
 * that path. maxArrayElements is how many elements of a list are also written as columns of their
 * own ("list.0", "list.1" ...).
 */
abstract class RecordWriterBase
{
	protected boolean inRecord;
	protected final String recordPath;
	protected final int maxArrayElements;

	/**
	 * processed tells whether the walk starts inside the table's record, as it does for a root
	 * table.
	 */
	RecordWriterBase(String query, boolean isRoot, int depth, boolean processed)
	{
		this.recordPath = query;
		this.inRecord = isRoot && processed;
		this.maxArrayElements = depth;
	}

	/**
	 * Writes node, the child called nodeName of the node at path, whose parent is at parentPath.
	 */
	public void writeNode(String parentPath, String path, String nodeName, PlanNode node, int index) throws ActionException
	{
		visitNode(parentPath, path, nodeName, node, index);
	}

	protected void visitNode(String parentPath, String path, String nodeName, PlanNode node, int index) throws ActionException
	{
		processNode(parentPath, path, nodeName, node, index);
	}

	protected abstract void processNode(String parentPath, String path, String nodeName, PlanNode parentNode, int index) throws ActionException;

	protected abstract void writeValue(String path, String name, PlanNode node) throws QueryException;

	protected abstract void writeRawValue(String parentPath, String path, PlanNode node) throws QueryException;
}
