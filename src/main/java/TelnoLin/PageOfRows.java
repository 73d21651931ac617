package TelnoLin;

import java.util.ArrayList;

/**
 * One page of result rows that a data-model writer fills: each row holds the values of the page's
 * columns (matched by name without regard to case; values of other names are dropped). The page is
 * full when its rows hold as many cells as its capacity.
 */
public class PageOfRows
{
	private final String[] columns;
	private final int capacity;
	private final ArrayList<Object[]> rows = new ArrayList<Object[]>();
	private Object[] row;

	PageOfRows(String[] columns, int capacity)
	{
		this.columns = columns;
		this.capacity = capacity;
	}

	/**
	 * Begins a row; the values put from now on go into it.
	 */
	public void startRecord()
	{
		row = new Object[columns.length];
		rows.add(row);
	}

	public void put(String name, Object value)
	{
		if (row == null)
			return;
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].equalsIgnoreCase(name))
				row[i] = value;
		}
	}

	/**
	 * startRecord and put under the names RowTreeWriter uses.
	 */
	public void startRow()
	{
		startRecord();
	}

	public void set(String name, Object value)
	{
		put(name, value);
	}

	/**
	 * Ends the row; true when the page is full then.
	 */
	public boolean finishRecord()
	{
		row = null;
		return(isFull());
	}

	public boolean isFull()
	{
		return((long)rows.size() * Math.max(columns.length, 1) >= capacity);
	}

	/**
	 * Drops the rows.
	 */
	public void clear()
	{
		rows.clear();
		row = null;
	}

	public int size()
	{
		return(rows.size());
	}

	ArrayList<Object[]> getRows()
	{
		return(rows);
	}
}
