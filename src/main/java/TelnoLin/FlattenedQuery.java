package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The FlattenedDocuments data model: the fields of nested groups are columns of their own
 * ("group.field"), and each element of a list of groups is a row of its own, keyed by
 * "list:_id" and by the record's "parquet:_id" (ColumnCollector lists the columns, RowTreeWriter
 * writes the rows). A list of primitives stays one column of JSON text.
 */
class FlattenedQuery extends JsonPageWriter
{
	/**
	 * The number of the record last written, the value of its rows' parquet:_id.
	 */
	private int recordId;

	/**
	 * level is the number of elements of a list of primitives that also get a column of their own;
	 * flatten, when false, keeps a nested group as one column of JSON text.
	 */
	FlattenedQuery(ActionContext context, int level, boolean flatten, ServerOptions options) throws ActionException
	{
		super(context, level, flatten, options);
	}

	@Override
	public ArrayList<ResultRow> queryRecords(String file, String tableName, FileMetaData footer) throws ActionException
	{
		RowGroup root = new RowGroup();
		addSchemaChildren(root, footer, 1, footer.schema.size());
		ColumnCollector collector = new ColumnCollector(tableName, nullable, level);
		for (PlanNode node : root.children)
			collector.collect(node.name, node, 0, 0, null);
		ArrayList<ResultRow> columns = collector.getColumns();
		// Rows that come from one record share the record's key.
		if (collector.isIdAdded())
			columns.add(0, ResultRow.create("parquet:_id", Types.INTEGER, tableName, true, ""));
		return(columns);
	}

	@Override
	public void applyChanges(Arguments.Argument[] record) throws ActionException
	{
		if (pageOfRows == null)
			pageOfRows = fetchPage(context, pageBuffer);
		RowTreeWriter writer = new RowTreeWriter(context, pageBuffer, pageOfRows, ++recordId, level, nullable, options, valueFormatter);
		writer.build(convertRecord(record[0]));
		// The writer may have pushed the page and fetched the next one.
		pageOfRows = writer.getWriter();
	}
}
