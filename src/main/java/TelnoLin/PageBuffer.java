package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the rows of a query from the data-model writers (on the job's thread) to the provider
 * that asked for them: the provider hands it to the script as "QueryPageBuffer", the query's file
 * source names its columns and page capacity (initialize), the writers take the page emptied (drain)
 * and hand it back filled (fill), and the provider takes the rows once the script has run. There is
 * one page, so a writer that still holds it after handing it back writes on into the emptied page.
 */
public class PageBuffer
{
	private String[] columns;
	private PageOfRows page;
	private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

	/**
	 * capacity is counted in cells (rows times columns).
	 */
	public synchronized void initialize(int capacity, String[] columns)
	{
		this.columns = columns;
		page = new PageOfRows(columns, capacity);
		rows.clear();
	}

	/**
	 * The page, emptied.
	 */
	public synchronized PageOfRows drain()
	{
		page.clear();
		return(page);
	}

	/**
	 * Takes the rows of the page; the page keeps them until it is drained.
	 */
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
