package TelnoLin;

import java.util.ArrayList;

/**
 * What a query over Parquet files keeps while it reads them: the columns of the table it reads
 * (against which further files of an AggregateFiles run are matched) and the number of records
 * written so far, which stops the writers once a row limit is reached. The first commit gives no
 * row limit, so only the count is kept until one is.
 */
public class ServerOptions
{
	private final ColumnList columns;
	private final String tableName;
	private final long limit = Long.MAX_VALUE;
	private long records;

	public ServerOptions()
	{
		this(null, null);
	}

	public ServerOptions(ColumnList columns, String tableName)
	{
		this.columns = columns;
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return(tableName);
	}

	/**
	 * True when the file's columns are the table's: the same names (without regard to case) and
	 * types, in the same order.
	 */
	public boolean matches(ArrayList<ResultRow> fileColumns)
	{
		if (columns == null || columns.size() != fileColumns.size())
			return(false);
		for (int i = 0; i < columns.size(); i++)
		{
			ColumnInfo column = columns.get(i);
			ResultRow other = fileColumns.get(i);
			if (!column.getColumnName().equalsIgnoreCase(other.getName()) || column.getDataType() != other.getSqlType())
				return(false);
		}
		return(true);
	}

	/**
	 * Counts a record as it is begun.
	 */
	public void increment()
	{
		records++;
	}

	public boolean limitReached()
	{
		return(records >= limit);
	}

	/**
	 * A row of the Document or FlattenedDocuments model begins: it is counted as increment does.
	 */
	public void reset()
	{
		increment();
	}

	/**
	 * Asked once a row's values are set.
	 */
	public boolean isExceeded()
	{
		return(limitReached());
	}
}
