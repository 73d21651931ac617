package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A value made of cells, such as a row or a tuple: its name, its place (index, or the parent's),
 * and its cells. Two values compare cell by cell.
 */
abstract class ValueBase implements Cell, Iterable<Cell> {
	private final String name;
	private final RowSchema parent;
	private final List<Cell> cells = new ArrayList<Cell>();
	private int index = -1;

	protected ValueBase(String name, RowSchema parent) {
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public RowSchema getParent() {
		return parent;
	}

	public int getIndex() {
		return parent != null ? parent.getIndex() : index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void add(Cell cell) {
		cells.add(cell);
	}

	public Iterator<Cell> iterator() {
		return cells.iterator();
	}

	public Object getValue() {
		Object[] values = new Object[cells.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = cells.get(i) == null ? null : cells.get(i).getValue();
		return values;
	}

	public int getType() {
		return Types.STRUCT;
	}

	public int getScale() {
		return 0;
	}

	/**
	 * Cell by cell, the first difference deciding; a shorter value comes first, and a value that
	 * isn't one of cells after one that is.
	 */
	@Override
	public int compare(Cell other, RowMetadata metadata) {
		if (!(other instanceof ValueBase))
			return 1;
		Iterator<Cell> a = iterator(), b = ((ValueBase) other).iterator();
		while (a.hasNext() && b.hasNext()) {
			Cell x = a.next(), y = b.next();
			int c = x == null ? (y == null || y.getValue() == null ? 0 : -1) : x.compare(y, metadata);
			if (c != 0)
				return c;
		}
		return a.hasNext() ? 1 : b.hasNext() ? -1 : 0;
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (Cell cell : cells)
			h = 31 * h + (cell == null || cell.getValue() == null ? 0 : cell.getValue().hashCode());
		return h;
	}
}
