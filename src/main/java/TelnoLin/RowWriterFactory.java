package TelnoLin;

/**
 * Gives the data model that the DataModel connection property names: Relational (TableQuery with
 * RelationalRecordWriter), FlattenedDocuments (FlattenedQuery with RowTreeWriter), else Document
 * (QueryExecutor), the model ParquetFileSource.getColumnNames reads only the queried columns for.
 * count, the rows of the file to be written, doesn't change the choice.
 */
class RowWriterFactory
{
	static RowWriter create(ActionContext context, int count, ServerOptions options) throws ActionException
	{
		String model = ((Connection)context.get("connection")).getProperty("DataModel");
		// Level 0: no list element gets a column of its own.
		if (StringUtils.equalsIgnoreCase("Relational", model))
			return(new TableQuery(context, 0, true, options));
		if (StringUtils.equalsIgnoreCase("FlattenedDocuments", model))
			return(new FlattenedQuery(context, 0, true, options));
		return(new QueryExecutor(context, 0, true, options));
	}
}
