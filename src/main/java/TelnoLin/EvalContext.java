package TelnoLin;

import java.util.List;

/**
 * What expressions are resolved and evaluated against: the queried table's columns (none for
 * SELECT without FROM), the current row, aligned with those columns, and the rows of the current
 * group while aggregates are computed.
 */
public class EvalContext {
	private final SqlBuilder table;
	private final ColumnInfo[] columns;
	private final ValueComparator comparator = new ValueComparator();
	private Object[] row;
	private List<Object[]> group;

	public EvalContext(SqlBuilder table, ColumnInfo[] columns) {
		this.table = table;
		this.columns = columns;
		this.row = new Object[columns.length];
	}

	/**
	 * The table's column called name (without regard to case); qualifier, when given, must name
	 * the table or its alias.
	 */
	public ColumnInfo findColumn(String qualifier, String name) throws ActionException {
		if (table == null)
			throw SqlParser.error("The column [{0}] can't be used without a table.", name);
		if (qualifier == null || table.isNamed(qualifier))
			for (ColumnInfo column : columns)
				if (name.equalsIgnoreCase(column.getColumnName()))
					return column;
		throw SqlParser.error("The column [{0}] does not exist in the table [{1}].",
				qualifier == null ? name : qualifier + "." + name, table.getTable());
	}

	public int indexOf(ColumnInfo column) {
		for (int i = 0; i < columns.length; i++)
			if (columns[i] == column)
				return i;
		return -1;
	}

	public Object[] getRow() {
		return row;
	}

	public void setRow(Object[] row) {
		this.row = row;
	}

	public List<Object[]> getGroup() {
		return group;
	}

	public void setGroup(List<Object[]> group) {
		this.group = group;
	}

	public ValueComparator getComparator() {
		return comparator;
	}
}
