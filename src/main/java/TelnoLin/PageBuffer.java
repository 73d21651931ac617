package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the rows of a query from the data-model writers (on the job's thread) to the provider
 * that asked for them: the provider hands it to the script as "QueryPageBuffer", the query's file
 * source names its columns and page capacity (initialize), the writers take empty pages (drain) and
 * hand full ones back (fill), and the provider takes the rows once the script has run.
 */
public class PageBuffer
{
	private String[] columns;
	private int capacity;
	private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

	/**
	 * capacity is counted in cells (rows times columns).
	 */
	public synchronized void initialize(int capacity, String[] columns)
	{
		this.capacity = capacity;
		this.columns = columns;
		rows.clear();
	}

	/**
	 * An empty page for the columns.
	 */
	public synchronized PageOfRows drain()
	{
		return(new PageOfRows(columns, capacity));
	}

	public synchronized void fill(PageOfRows page)
	{
		rows.addAll(page.getRows());
	}

	/**
	 * The column names, null before the query's file source set them.
	 */
	public synchronized String[] getColumnNames()
	{
		return(columns);
	}

	/**
	 * The rows filled so far, each aligned with getColumnNames(); they are taken out of the buffer.
	 */
	public synchronized List<Object[]> takeRows()
	{
		List<Object[]> taken = new ArrayList<Object[]>(rows);
		rows.clear();
		return(taken);
	}
}
