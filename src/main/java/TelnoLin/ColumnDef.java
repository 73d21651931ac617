package TelnoLin;

import java.sql.Types;

/**
 * A column of a result the server builds: the key its rows hold the value under, the column of a
 * system table it is selected from, the label a client sees, its type and protocol flags.
 */
class ColumnDef {

	private final String name;
	private final String sourceColumn;
	private final String alias;
	private final int type;
	private final int flags;

	ColumnDef(String name, String sourceColumn, String alias, int type, int flags) {
		this.name = name;
		this.sourceColumn = sourceColumn;
		this.alias = alias;
		this.type = type;
		this.flags = flags;
	}

	public String getName() {
		return name;
	}

	public String getSourceColumn() {
		return sourceColumn;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * The result column, nullable, of the schema's table.
	 */
	ColumnInfo toColumn(int ordinal, String schema, String table) {
		int length = type == Types.VARCHAR ? 255 : 21;
		return new ColumnInfo(ordinal, null, schema, table, alias, type, flags, length, 0, length, false, false, false, true,
				true, false, false, null, null, null);
	}

	/**
	 * The result columns of the definitions.
	 */
	static ColumnInfo[] toColumns(ColumnDef[] defs, String schema, String table) {
		ColumnInfo[] columns = new ColumnInfo[defs.length];
		for (int i = 0; i < defs.length; i++)
			columns[i] = defs[i].toColumn(i, schema, table);
		return columns;
	}

	/**
	 * The rows of the records as values of the columns: each column's value is the record's under
	 * the definition's key, in the column's type.
	 */
	static java.util.List<Object[]> toRows(ColumnInfo[] columns, ColumnDef[] defs, java.util.List<?> records) {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		for (Object record : records) {
			Object[] row = new Object[defs.length];
			for (int i = 0; i < row.length; i++)
				row[i] = columns[i].toValue(((ColumnRecord) record).get(defs[i].getName()));
			rows.add(row);
		}
		return rows;
	}
}
