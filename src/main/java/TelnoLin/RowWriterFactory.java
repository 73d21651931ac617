package TelnoLin;

/**
 * Gives the data model that writes a query's records: the Relational model (TableQuery with
 * RelationalRecordWriter). The first commit reads the DataModel property without a default (see
 * ParquetFileSource.getColumnNames); the Document and FlattenedDocuments models come with their
 * own issue. count, the rows of the file to be written, doesn't change the choice.
 */
class RowWriterFactory
{
	static RowWriter create(ActionContext context, int count, ServerOptions options) throws ActionException
	{
		// Level 0: lists are written as JSON text without a column per element.
		return(new TableQuery(context, 0, true, options));
	}
}
