package TelnoLin;

/**
 * A column of the queried table, optionally qualified by the table's name or alias, which may
 * itself be qualified by a schema and a catalog (until the rewrite pass removes those).
 */
public class ColumnReference extends Expression {
	private final String catalog;
	private final String schema;
	private final String table;
	private final String name;
	private String alias;
	private Object options;
	private int index = -1;
	private ColumnInfo column;

	public ColumnReference(String table, String name) {
		this(null, null, table, name);
	}

	/**
	 * The column of the table that qualifier names as written ([[catalog.]schema.]table, or the
	 * table alone with the catalog and schema in prefix), under an alias when hasAlias; options
	 * are those of the reference it is made from.
	 */
	public ColumnReference(String qualifier, String name, String alias, String prefix, boolean hasAlias, Object options) {
		this(part(qualifier, prefix, 0), part(qualifier, prefix, 1), part(qualifier, prefix, 2), name);
		this.alias = hasAlias ? alias : null;
		this.options = options;
	}

	/**
	 * Part i (catalog, schema, table) of the qualifier, or of prefix.qualifier.
	 */
	private static String part(String qualifier, String prefix, int i) {
		if (qualifier == null)
			return null;
		String[] q = (qualifier.indexOf('.') < 0 && prefix != null ? prefix + "." + qualifier : qualifier).split("\\.", -1);
		int k = i - (3 - q.length);
		return k < 0 || q[k].isEmpty() ? null : q[k];
	}

	/**
	 * The catalog and schema that qualify the table, [catalog.]schema; null for none.
	 */
	public String getPrefix() {
		return catalog == null && schema == null ? null : (catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema);
	}

	public Object getOptions() {
		return options;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public ColumnReference(String catalog, String schema, String table, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.name = name;
	}

	/**
	 * The qualifier as written: [catalog.][schema.]table, null for none.
	 */
	public String getTable() {
		return catalog == null && schema == null ? table : (catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema) + "." + table;
	}

	/**
	 * The qualifying table, null for none.
	 */
	@Override
	public SqlBuilder getTableRef() {
		return table == null ? null : new SqlBuilder(catalog, schema, table, null);
	}

	/**
	 * The column's name as the query writes it.
	 */
	public String getCaption() {
		return name;
	}

	/**
	 * Whether a schema or a catalog qualifies the column's table.
	 */
	public boolean hasCatalogQualifier() {
		return catalog != null || schema != null;
	}

	/**
	 * The column qualified by its table alone.
	 */
	public ColumnReference withoutCatalogQualifier() {
		return new ColumnReference(table, name);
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
		column = ctx.findColumn(getTable(), name);
		index = ctx.indexOf(column);
	}

	@Override
	public Object evaluate(EvalContext ctx) {
		return ctx.getRow()[index];
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public int getSqlType() {
		return column == null ? java.sql.Types.VARCHAR : column.getDataType();
	}

	@Override
	public Object clone() {
		ColumnReference c = new ColumnReference(catalog, schema, table, name);
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(AbstractQueryNode node) {
		index = ((ColumnReference) node).index;
		alias = ((ColumnReference) node).alias;
		options = ((ColumnReference) node).options;
		column = ((ColumnReference) node).column;
	}

	@Override
	public String toString() {
		return (catalog == null ? "" : SqlParser.quote(catalog) + ".") + (schema == null ? "" : SqlParser.quote(schema) + ".")
				+ (table == null ? "" : SqlParser.quote(table) + ".") + SqlParser.quote(name);
	}
}
