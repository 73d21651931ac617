package TelnoLin;

/**
 * The tables of a file in the Relational data model (see QueryPlan): the root table, then one
 * child table per top-level list of groups.
 */
class NameListPlan extends QueryPlan
{
	NameListPlan()
	{
		super(null, false, 0, false);
	}

	@Override
	void addNode(String parentName, String hierarchicalName, String name, RowGroup node, int depth)
	{
		if (isChildTable(node))
			getNames().add(hierarchicalName + "." + name);
	}
}
