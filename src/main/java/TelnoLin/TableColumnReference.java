package TelnoLin;

/**
 * A column of a table of the data source (not of a derived table), as `*` names it.
 */
public class TableColumnReference extends ColumnReference {

	public TableColumnReference(String table, String name) {
		super(table, name);
	}

	@Override
	public Object clone() {
		TableColumnReference c = new TableColumnReference(getTable(), getColumnName());
		c.copyFrom(this);
		return c;
	}
}
