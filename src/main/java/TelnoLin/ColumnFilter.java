package TelnoLin;

/**
 * Decides which columns of a table are listed: filter keeps, in result.filteredColumns, those of
 * result.columns it accepts.
 */
public interface ColumnFilter {

	void filter(TableInfo result) throws Exception;

	/**
	 * Whether filter keeps the table's column.
	 */
	default boolean accepts(String table, String column) throws Exception {
		TableInfo info = new TableInfo(null, null, table, "TABLE", null, null, false, null);
		info.columns = new ColumnInfo[] { new ColumnInfo(column, java.sql.Types.VARCHAR, 0) };
		filter(info);
		return info.filteredColumns == null || info.filteredColumns.length == 1;
	}
}
