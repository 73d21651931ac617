package TelnoLin;

/**
 * A column of the queried table, optionally qualified by the table's name or alias.
 */
public class ColumnReference extends Expression {
	private final String table;
	private final String name;
	private int index = -1;
	private ColumnInfo column;

	public ColumnReference(String table, String name) {
		this.table = table;
		this.name = name;
	}

	public String getTable() {
		return table;
	}

	public String getColumnName() {
		return name;
	}

	@Override
	public String getName() {
		return column == null ? name : column.getColumnName();
	}

	/**
	 * The column's position in the rows the context evaluates.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The table column this reference was resolved to.
	 */
	public ColumnInfo getColumn() {
		return column;
	}

	@Override
	public void resolve(EvalContext ctx) throws ActionException {
		column = ctx.findColumn(table, name);
		index = ctx.indexOf(column);
	}

	@Override
	public Object evaluate(EvalContext ctx) {
		return ctx.getRow()[index];
	}

	@Override
	public int getSqlType() {
		return column == null ? java.sql.Types.VARCHAR : column.getDataType();
	}

	@Override
	public Object clone() {
		ColumnReference c = new ColumnReference(table, name);
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(AbstractQueryNode node) {
		index = ((ColumnReference) node).index;
		column = ((ColumnReference) node).column;
	}

	@Override
	public String toString() {
		return table == null ? SqlParser.quote(name) : SqlParser.quote(table) + "." + SqlParser.quote(name);
	}
}
