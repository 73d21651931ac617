package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The columns of a table in the Relational data model, from the schema tree of its file. The root
 * table holds each top-level field: a primitive as its own type, a group, list or map as JSON text.
 * A list of groups is also a child table of its own, named "root.list", whose rows are the
 * elements: a key _id, the key of the parent record (parent:_id) and the element's fields.
 */
class QueryPlan
{
	private final String table;
	private final boolean isRoot;
	private final ArrayList<ResultRow> rows = new ArrayList<ResultRow>();
	private final ArrayList<String> names = new ArrayList<String>();

	/**
	 * level and flag are those of the writer that fills the table (see RecordWriterBase); it is made
	 * with level 0 (see RowWriterFactory), so no list element has a column of its own.
	 */
	QueryPlan(String table, boolean isRoot, int level, boolean flag)
	{
		this.table = table;
		this.isRoot = isRoot;
	}

	ArrayList<ResultRow> getRows()
	{
		return(rows);
	}

	ArrayList<String> getNames()
	{
		return(names);
	}

	/**
	 * Adds what the top-level field node, called name, gives the table. parentName is the table
	 * whose records hold the field (empty when the file has no plain columns), hierarchicalName
	 * the root table.
	 */
	void addNode(String parentName, String hierarchicalName, String name, RowGroup node, int depth)
	{
		if (isRoot)
		{
			int type = node.isLeaf ? ParquetUtils.toJdbcType(node.element.logicalType, node.element.convertedType, node.element.type) : Types.VARCHAR;
			rows.add(ResultRow.create(name, type, hierarchicalName, node.element));
		}
		else if (isChildTable(node) && (hierarchicalName + "." + name).equalsIgnoreCase(table))
		{
			rows.add(ResultRow.create("_id", Types.INTEGER, table, true, ""));
			rows.add(ResultRow.create(parentName + ":_id", Types.INTEGER, table, false, parentName + "._id"));
			for (PlanNode child : JsonPageWriter.firstLeaf(node).children)
			{
				RowGroup field = (RowGroup)child;
				int type = field.isLeaf ? ParquetUtils.toJdbcType(field.element.logicalType, field.element.convertedType, field.element.type) : Types.VARCHAR;
				rows.add(ResultRow.create(field.name, type, table, field.element));
			}
		}
	}

	/**
	 * A list whose elements are groups.
	 */
	static boolean isChildTable(RowGroup node)
	{
		return(node.isList && !node.children.isEmpty() && !node.children.get(0).children.isEmpty() && !JsonPageWriter.firstLeaf(node).isLeaf);
	}
}
