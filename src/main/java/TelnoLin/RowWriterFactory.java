package TelnoLin;

/**
 * Gives the data model of the connection's DataModel property for a query: Relational (TableQuery
 * with RelationalRecordWriter) unless another model is named. count, the rows of the file to be
 * written, doesn't change the choice.
 */
class RowWriterFactory
{
	static RowWriter create(ActionContext context, int count, ServerOptions options) throws ActionException
	{
		// Level 0: lists are written as JSON text without a column per element.
		return(new TableQuery(context, 0, true, options));
	}
}
