package TelnoLin;

/**
 * A table named by a statement: [catalog.][schema.]table, with an optional alias, and in a FROM
 * clause the join of the next table to it.
 */
public class SqlBuilder extends SqlNode implements QualifiedName {
	private final String catalog;
	private final String schema;
	private final String table;
	private final String alias;
	private JoinSpec join;
	private SelectNode subquery;

	public SqlBuilder(String catalog, String schema, String table, String alias) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.alias = alias;
	}

	/**
	 * A derived table: (query) AS alias.
	 */
	public SqlBuilder(SelectNode subquery, String alias) {
		this(null, null, alias, alias);
		this.subquery = subquery;
	}

	public static SqlBuilder of(String catalog, String schema, String table) {
		return new SqlBuilder(catalog, schema, table, null);
	}

	/**
	 * A derived table of the query, without an alias.
	 */
	public static SqlBuilder of(SelectNode query) {
		return new SqlBuilder(query, null);
	}

	/**
	 * The reference without empty catalog or schema parts ([].[].t is t).
	 */
	public SqlBuilder normalize() {
		return subquery != null ? this
				: new SqlBuilder("".equals(catalog) ? null : catalog, "".equals(schema) ? null : schema, table, alias);
	}

	/**
	 * The table a query selects from, named as parse takes it.
	 */
	public static SqlBuilder select(String name) {
		return parse(name);
	}

	/**
	 * The table that a name of the form [catalog.][schema.]table names.
	 */
	public static SqlBuilder parse(String name) {
		String[] parts = name.split("\\.", 3);
		return parts.length == 3 ? new SqlBuilder(parts[0], parts[1], parts[2], null)
				: parts.length == 2 ? new SqlBuilder(null, parts[0], parts[1], null) : new SqlBuilder(null, null, name, null);
	}

	/**
	 * The same table under an alias.
	 */
	public SqlBuilder withAlias(String alias) {
		return new SqlBuilder(catalog, schema, table, alias);
	}

	/**
	 * The table's name between quote characters, a quote in it doubled: `t`.
	 */
	public String quotedName(char quote) {
		String q = String.valueOf(quote);
		return q + table.replace(q, q + q) + q;
	}

	/**
	 * The table reference itself, as Session.execute and openResult take it (SysIdentityTable
	 * declares the result a SqlBuilder).
	 */
	public SqlBuilder build() {
		return this;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public String getTableName() {
		return table;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * The tables of a FROM clause that begins with this table.
	 */
	public NodeList<SqlBuilder> getTables() {
		NodeList<SqlBuilder> tables = new NodeList<SqlBuilder>();
		for (SqlBuilder t = this; t != null; t = t.join == null ? null : t.join.getSource())
			tables.add(t);
		return tables;
	}

	/**
	 * The query of a derived table and the join of the next table.
	 */
	@Override
	public java.util.List<? extends SqlNode> getNodes() {
		java.util.List<SqlNode> nodes = new java.util.ArrayList<SqlNode>();
		if (subquery != null)
			nodes.add(subquery);
		if (join != null)
			nodes.add(join);
		return nodes;
	}

	/**
	 * The join of the next table of the FROM clause to this one, null for the last.
	 */
	public JoinSpec getJoin() {
		return join;
	}

	/**
	 * Joins the next table to this one; gives this reference.
	 */
	public SqlBuilder setJoin(JoinSpec join) {
		this.join = join;
		return this;
	}

	/**
	 * A copy of the reference, to be changed (setJoin) and built.
	 */
	public static SqlBuilder builder(SqlBuilder table) {
		return (SqlBuilder) table.clone();
	}

	public String getName() {
		return table;
	}

	/**
	 * [catalog.][schema.]table.
	 */
	public String getQualifiedName() {
		return (catalog == null ? "" : catalog + ".") + (schema == null && catalog == null ? "" : (schema == null ? "" : schema) + ".") + table;
	}

	/**
	 * The name the query knows the table by: its alias, else its name.
	 */
	public String getDialect() {
		return alias != null ? alias : table;
	}

	/**
	 * Whether the table is a query of its own (FROM (SELECT ...) alias).
	 */
	public boolean isDerived() {
		return getSubquery() != null;
	}

	public boolean isSubquery() {
		return isDerived();
	}

	/**
	 * Whether the table is a view: the engine's views are derived tables (inline views).
	 */
	public boolean isView() {
		return isDerived();
	}

	/**
	 * The query of a view.
	 */
	public SelectNode getView() {
		return getSubquery();
	}

	/**
	 * Whether the table is a function's result; the engine has no table functions.
	 */
	public boolean isTableFunction() {
		return false;
	}

	public boolean isSystemTable() {
		return !isDerived() && TableNames.isSystemTable(table);
	}

	/**
	 * Whether the table is a table of the data source: no view, system table or table function.
	 */
	public boolean isBaseTable() {
		return !isView() && !isSystemTable() && !isTableFunction();
	}

	/**
	 * Whether other tables are joined to this one.
	 */
	public boolean isJoin() {
		return join != null;
	}

	/**
	 * The tables joined to this one, in order.
	 */
	public NodeList<SqlBuilder> getJoinedTables() {
		NodeList<SqlBuilder> tables = getTables();
		tables.remove(0);
		return tables;
	}

	/**
	 * The query of a derived table, null for a named table.
	 */
	public SelectNode getSubquery() {
		return subquery;
	}

	public boolean hasAlias() {
		return alias != null;
	}

	/**
	 * The catalog, schema and table parts of the name (this reference).
	 */
	public SqlBuilder getNameParts() {
		return this;
	}

	/**
	 * Whether name, compared without regard to case, is the table's name or its alias.
	 */
	public boolean isNamed(String name) {
		return name.equalsIgnoreCase(table) || name.equalsIgnoreCase(alias);
	}

	@Override
	public Object clone() {
		SqlBuilder c = subquery != null ? new SqlBuilder(copy(subquery), alias) : new SqlBuilder(catalog, schema, table, alias);
		return c.setJoin(copy(join));
	}

	@Override
	public String toString() {
		return join == null ? reference() : reference() + " " + join;
	}

	/**
	 * The name and alias as SQL writes them, without the join.
	 */
	String reference() {
		StringBuilder sb = new StringBuilder();
		if (subquery != null)
			return "(" + subquery + ")" + (alias == null ? "" : " AS " + SqlParser.quote(alias));
		if (catalog != null)
			sb.append(SqlParser.quote(catalog)).append('.');
		if (schema != null || catalog != null)
			sb.append(schema == null ? "" : SqlParser.quote(schema)).append('.');
		sb.append(SqlParser.quote(table));
		if (alias != null)
			sb.append(" AS ").append(SqlParser.quote(alias));
		return sb.toString();
	}
}
