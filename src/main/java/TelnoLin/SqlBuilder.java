package TelnoLin;

/**
 * A table named by a statement: [catalog.][schema.]table, with an optional alias.
 */
public class SqlBuilder extends SqlNode {
	private final String catalog;
	private final String schema;
	private final String table;
	private final String alias;

	public SqlBuilder(String catalog, String schema, String table, String alias) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.alias = alias;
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
		return new SqlBuilder(catalog, schema, table, alias);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (catalog != null)
			sb.append(SqlParser.quote(catalog)).append('.');
		if (schema != null || catalog != null)
			sb.append(schema == null ? "" : SqlParser.quote(schema)).append('.');
		sb.append(SqlParser.quote(table));
		return alias == null ? sb.toString() : sb + " AS " + SqlParser.quote(alias);
	}
}
