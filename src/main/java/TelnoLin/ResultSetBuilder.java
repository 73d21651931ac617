package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The columns of a table in the Document data model (see QueryExecutor): one per top-level field
 * of the file, a primitive as its own type, a group, list or map as JSON text; with a level, the
 * first level elements of a list also get a column each ("list.0", "list.1" ...), as
 * DocumentRowWriter fills them.
 */
class ResultSetBuilder
{
	private final String table;
	private final int level;
	private final ArrayList<ResultRow> rows = new ArrayList<ResultRow>();

	/**
	 * nullable is the model's flag (see JsonPageWriter); a column's nullability comes from its
	 * footer element.
	 */
	ResultSetBuilder(String table, int level, boolean nullable)
	{
		this.table = table;
		this.level = level;
	}

	/**
	 * Adds the columns of the top-level field node, called name.
	 */
	void addNode(String name, RowGroup node, int depth)
	{
		rows.add(ResultRow.create(name, typeOf(node), table, node.element));
		if (node.isList)
		{
			RowGroup element = (RowGroup)JsonPageWriter.firstLeaf(node);
			for (int i = 0; i < level; i++)
				rows.add(ResultRow.create(name + "." + StringUtils.indexToName(i), typeOf(element), table, element.element));
		}
	}

	ArrayList<ResultRow> build()
	{
		return(rows);
	}

	private static int typeOf(RowGroup node)
	{
		return(node.isLeaf ? ParquetUtils.toJdbcType(node.element.logicalType, node.element.convertedType, node.element.type) : Types.VARCHAR);
	}
}
