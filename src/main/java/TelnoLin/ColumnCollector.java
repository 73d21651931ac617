/*
 * Walks a PlanNode tree recursively and turns it into a flat list of ResultRow columns, each with
 * a JDBC type. Leaves become typed columns, maps become VARCHAR, and lists go through
 * collectArray. collectArray either emits one VARCHAR (plus repeatCount indexed columns) or an
 * INTEGER _id column followed by the columns of each child of the expanded group. When flatten is
 * false, the suppressed flag makes a nested struct appear once as VARCHAR while its descendants
 * are walked without adding leaf columns. Column names are dotted paths built from the prefix and
 * each child name.
 */
package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * Accumulates the result columns produced while walking a schema node tree.
 * An "_id" column is added when a repeated group has to be expanded.
 */
class ColumnCollector
{
    private final String rootName;
    private final ArrayList<ResultRow> columns = new ArrayList<ResultRow>();
    private boolean idAdded = false;
    /**
     * Set while walking beneath a struct already emitted as a single VARCHAR; leaf columns and the
     * short list path add nothing while it is true, but maps still add their VARCHAR column.
     */
    private boolean suppressed = false;
    private final boolean flatten;
    private final int repeatCount;

    public ColumnCollector(String rootName, boolean flatten, int repeatCount)
    {
        this.rootName = rootName;
        this.flatten = flatten;
        this.repeatCount = repeatCount;
    }

    public void collect(String prefix, PlanNode node, int skipFirstLevels, int depth, ColumnRecord columnRecord) throws QueryException
    {
        if (node.isLeaf)
        {
            addFieldColumn(prefix, node);
            return;
        }
        if (node.isList)
        {
            collectArray(prefix, node, skipFirstLevels, depth, columnRecord);
            return;
        }
        if (node.isMap)
        {
            addVarcharColumn(prefix, node);
            return;
        }

        // nested struct
        if (!flatten && !suppressed)
        {
            addVarcharColumn(prefix, node);
            suppressed = true;
        }

        // Each child is walked with suppressed set when flatten is false, then the flag is
        // cleared, so the next sibling and anything after the loop start unsuppressed;
        // skipFirstLevels grows by one per struct level.
        for (int i = 0; i < node.children.size(); i++)
        {
            if (!flatten)
                suppressed = true;
            PlanNode child = node.children.get(i);
            collect(prefix + "." + child.name, child, skipFirstLevels + 1, depth, columnRecord);
            suppressed = false;
        }
    }

    public ArrayList<ResultRow> getColumns()
    {
        return columns;
    }

    public boolean isIdAdded()
    {
        return idAdded;
    }

    private void collectArray(String prefix, PlanNode node, int skipFirstLevels, int depth, ColumnRecord columnRecord) throws QueryException
    {
        PlanNode expandedGroup = JsonPageWriter.firstLeaf(node);

        // Takes the single-column path when the expanded group has at most one child and either
        // has no children or is a LIST-kind element. Example: a group with 0 children comes here,
        // while a LIST group with 2 children goes on to the _id path.
        if ((expandedGroup.children.isEmpty() || ((RowGroup)expandedGroup).element.logicalKind == LogicalTypeKind.LIST) && expandedGroup.children.size() <= 1)
        {
            if (!suppressed)
            {
                addVarcharColumn(prefix, expandedGroup);
                // With repeatCount 3 this adds prefix.0, prefix.1 and prefix.2 as typed field
                // columns after the VARCHAR column; 0 or less adds none.
                if (repeatCount > 0)
                {
                    for (int i = 0; i < repeatCount; i++)
                        addFieldColumn(prefix + "." + i, expandedGroup);
                }
            }
            return;
        }

        // Records through isIdAdded that an expansion column exists; the _id column name uses a
        // colon, so prefix items gives items:_id.
        idAdded = true;
        addIdColumn(prefix + ":_id");
        for (int i = 0; i < expandedGroup.children.size(); i++)
        {
            // Children are suppressed only when not flattening and below the first level; depth
            // grows by one per array level while skipFirstLevels passes through unchanged.
            if (!flatten && skipFirstLevels > 0)
                suppressed = true;
            PlanNode cc = expandedGroup.children.get(i);
            collect(prefix + "." + cc.name, cc, skipFirstLevels, depth + 1, columnRecord);
            suppressed = false;
        }
    }

    private void addFieldColumn(String prefix, PlanNode node)
    {
        if (suppressed)
            return;
        // Expects node to be a RowGroup; the JDBC type is derived from the logical, converted and
        // physical types of its schema element.
        SchemaElement r = ((RowGroup)node).element;
        int jdbcType = ParquetUtils.toJdbcType(r.logicalType, r.convertedType, r.type);
        addColumn(prefix, r, jdbcType);
    }

    private void addColumn(String prefix, SchemaElement r, int jdbcType)
    {
        columns.add(ResultRow.create(prefix, jdbcType, rootName, r));
    }

    private void addVarcharColumn(String prefix, PlanNode node)
    {
        SchemaElement r = ((RowGroup)node).element;
        addColumn(prefix, r, Types.VARCHAR);
    }

    private void addIdColumn(String prefix)
    {
        // The _id column is typed INTEGER and is created with no schema element.
        columns.add(ResultRow.create(prefix, Types.INTEGER, rootName, true, null));
    }
}
