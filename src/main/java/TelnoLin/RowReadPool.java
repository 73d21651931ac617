package TelnoLin;

import java.util.ArrayList;

/**
 * Lists the columns of a file in the connection's data model (see RowWriterFactory).
 */
class RowReadPool
{
	private final RowWriter model;

	private RowReadPool(RowWriter model)
	{
		this.model = model;
	}

	/**
	 * total is the number of rows in the file.
	 */
	static RowReadPool create(ActionContext context, long total) throws ActionException
	{
		return(new RowReadPool(RowWriterFactory.create(context, (int)Math.min(total, Integer.MAX_VALUE), null)));
	}

	ArrayList<ResultRow> readAll(String file, String tableName, FileMetaData footer) throws ActionException
	{
		return(model.queryRecords(file, tableName, footer));
	}
}
