package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a query for the data operations: `*` in the select list becomes the table's columns.
 */
public class QueryRewriter {

	/**
	 * A copy of the statement whose select list names the table's columns instead of `*`.
	 */
	public static Statement rewrite(Statement statement, Connection conn) throws Exception {
		Statement copy = (Statement) statement.clone();
		SelectNode query = copy.getQuery();
		if (query != null && query.needsRewrite())
			query.columns = expand(query.columns, query.getFrom(), tableColumns(conn, query.getFrom()));
		return copy;
	}

	/**
	 * The select list with each `*` replaced by the table's columns, in order.
	 */
	static SelectList expand(SelectList items, SqlBuilder table, ColumnInfo[] columns) throws ActionException {
		SelectList list = new SelectList();
		for (SelectItem item : items) {
			if (!(item instanceof AllColumnsItem)) {
				list.add(item);
				continue;
			}
			String qualifier = ((AllColumnsItem) item).getTable();
			if (table == null || qualifier != null && !table.isNamed(qualifier))
				throw SqlParser.error("{0} does not name a table of the query.", item);
			for (ColumnInfo column : columns)
				list.add(new SelectItem(new ColumnReference(qualifier, column.getColumnName()), null));
		}
		return list;
	}

	/**
	 * The columns of the table, in order, from the provider chain. A table that has none doesn't
	 * exist.
	 */
	static ColumnInfo[] tableColumns(Connection conn, SqlBuilder table) throws Exception {
		ColumnInfo[] columns = declaredColumns(conn, table);
		if (columns.length == 0)
			throw SqlParser.error("The table [{0}] does not exist.", table.getTable());
		return columns;
	}

	/**
	 * The columns the provider chain declares for the table, in order. None for a table unknown
	 * to the chain's metadata, and for a script table whose `*` input stands for columns known
	 * only from its rows (the sys_* tables).
	 */
	static ColumnInfo[] declaredColumns(Connection conn, SqlBuilder table) throws Exception {
		ColumnInfo[] all = conn.getProvider().getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		if (all != null)
			for (ColumnInfo column : all) {
				if ("*".equals(column.getColumnName()))
					return new ColumnInfo[0];
				if (column.getTable() == null || column.getTable().equalsIgnoreCase(table.getTable()))
					columns.add(column);
			}
		return columns.toArray(new ColumnInfo[columns.size()]);
	}
}
