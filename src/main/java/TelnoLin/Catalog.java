package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables a query knows: those of its FROM clause, the first being the default one. A
 * simplified catalog describes its columns with their names, types and sizes only.
 */
public class Catalog {
	private final List<SqlBuilder> tables = new ArrayList<SqlBuilder>();
	private final boolean simplified;

	public Catalog(List<SqlBuilder> tables, boolean simplified) {
		this.tables.addAll(tables);
		this.simplified = simplified;
	}

	/**
	 * The table a name without a qualifier belongs to, null for none.
	 */
	public SqlBuilder getDefaultTable() {
		return tables.isEmpty() ? null : tables.get(0);
	}

	/**
	 * The table of the name: its qualified name, name or alias; null for none.
	 */
	public SqlBuilder findTable(String name) {
		for (SqlBuilder table : tables)
			if (name.equalsIgnoreCase(table.getQualifiedName()) || table.isNamed(name))
				return table;
		return null;
	}

	public boolean isSimplified() {
		return simplified;
	}
}
