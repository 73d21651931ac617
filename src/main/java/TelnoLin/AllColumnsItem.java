package TelnoLin;

/**
 * `*` or `table.*` in a select list: every column of the table.
 */
public class AllColumnsItem extends SelectItem {
	private final String table;

	public AllColumnsItem(String table) {
		super(null, null);
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	@Override
	public String getName() {
		return "*";
	}

	@Override
	public String getLabel() {
		return "*";
	}

	@Override
	public Object clone() {
		return new AllColumnsItem(table);
	}

	@Override
	public String toString() {
		return table == null ? "*" : SqlParser.quote(table) + ".*";
	}
}
