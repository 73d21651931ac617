package TelnoLin;

/**
 * What the evaluator knows of the rows it evaluates: their columns, the comparator (collation)
 * their values are ordered with, and whether rows are keyed (compared as keys, as GROUP BY and
 * DISTINCT compare them).
 */
public class RowMetadata {
	private final ColumnInfo[] columns;
	private final boolean keyed;
	private final ValueComparator comparator;

	public RowMetadata(ColumnInfo[] columns, ValueComparator comparator, boolean keyed) {
		this.columns = columns;
		this.comparator = comparator;
		this.keyed = keyed;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	public ValueComparator getComparator() {
		return comparator;
	}

	public ValueComparator getCollation() {
		return comparator;
	}

	public boolean isKeyed() {
		return keyed;
	}

	/**
	 * What is known of the rows' keys (this metadata, see findPrimaryKey).
	 */
	public RowMetadata getKeyInfo() {
		return this;
	}

	/**
	 * The key columns of the table among the rows' columns, null when it has none.
	 */
	public PrimaryKey findPrimaryKey(SqlBuilder table) {
		java.util.List<ColumnInfo> keys = new java.util.ArrayList<ColumnInfo>();
		for (ColumnInfo c : columns)
			if (c.isKey() && StringUtils.equalsIgnoreCase(c.getTable(), table.getTable()))
				keys.add(c);
		return keys.isEmpty() ? null : new PrimaryKey(table, keys.toArray(new ColumnInfo[keys.size()]));
	}

	/**
	 * Writes values as text (ValueConverter.asString), quoted as SQL string literals when quoted.
	 */
	public ValueConverter formatter(boolean quoted) {
		return new ValueConverter() {
			public Object convert(Object value, TypeInfo target) {
				return format(value);
			}

			public String format(Object value) {
				String text = ValueConverter.asString(value, null);
				return text == null || !quoted ? text : "'" + text.replace("'", "''") + "'";
			}
		};
	}
}
