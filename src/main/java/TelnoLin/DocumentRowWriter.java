package TelnoLin;

/**
 * Writes one record of the Document data model (see QueryExecutor) as one row of the page: a
 * primitive field as its value, a group, list or map as JSON text; with a level, the first level
 * elements of a list also go to columns of their own ("list.0", "list.1" ...).
 */
class DocumentRowWriter
{
	private final PageOfRows page;
	private final int level;
	private final ValueFormatter valueFormatter;

	/**
	 * Begins the record's row. nullable is the model's flag (see JsonPageWriter): a field the record
	 * lacks is left null either way.
	 */
	DocumentRowWriter(PageOfRows page, int level, boolean nullable, ValueFormatter valueFormatter)
	{
		this.page = page;
		this.level = level;
		this.valueFormatter = valueFormatter;
		page.startRecord();
	}

	/**
	 * Writes the record's top-level field node, called name.
	 */
	void writeNode(String name, PlanNode node, int depth)
	{
		page.put(name, valueOf(node));
		if (node.isList)
		{
			for (int i = 0; i < level && i < node.children.size(); i++)
				page.put(name + "." + node.children.get(i).name, valueOf(node.children.get(i)));
		}
	}

	private Object valueOf(PlanNode node)
	{
		return(node.isLeaf ? node.value : JsonPageWriter.toJson(node, valueFormatter));
	}
}
