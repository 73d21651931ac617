package TelnoLin;

import java.util.ArrayList;

/**
 * A row of cells. Two rows are equal, and hash alike, when their values are equal as
 * ValueComparator.groupKey compares them (numbers of any class by value).
 */
public class BaseRow extends ArrayList<Cell> implements Row {

	public BaseRow(int capacity) {
		super(capacity);
	}

	/**
	 * A row of the values, each cell typed as its column.
	 */
	public static BaseRow of(Object[] values, ColumnInfo[] columns, int offset, RowMetadata metadata) {
		BaseRow row = new BaseRow(values.length);
		for (int i = 0; i < values.length; i++)
			row.add(new ValueCell(values[i], columns[offset + i].getDataType(), metadata.getComparator()));
		return row;
	}

	public void addValue(Cell cell) {
		add(cell);
	}

	public Cell getCell(int index) {
		return get(index);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BaseRow) || ((BaseRow) o).size() != size())
			return false;
		for (int i = 0; i < size(); i++)
			if (!java.util.Objects.equals(key(get(i)), key(((BaseRow) o).get(i))))
				return false;
		return true;
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (Cell c : this)
			h = 31 * h + java.util.Objects.hashCode(key(c));
		return h;
	}

	private static Object key(Cell c) {
		return c == null ? null : ValueComparator.groupKey(c.getValue());
	}
}
