/*
 * Looks up a column a query names, by an optional table qualifier and the column name, and returns
 * its ColumnInfo. The table comes from the catalog, or is the default table when no qualifier is
 * given. The column is searched first in the caller's map of column lists, keyed by lower-case
 * table name, and then among the columns the connection's provider returns for that table.
 * Failures become ActionExceptions built from SqlParser errors or from wrapped exceptions.
 */
package TelnoLin;

import java.util.Hashtable;

/**
 * Finds the columns of a catalog's tables: among the columns given for a table (by lower-case
 * name), else among those the connection's provider lists.
 */
public class CatalogColumnSource implements ColumnSource {
	private final Connection connection;
	private final Catalog catalog;
	/**
	 * The table an unqualified column is looked up in.
	 */
	private final SqlBuilder defaultTable;
	/**
	 * Keys are lower-case table names, so a table's column list is found whatever the case of the
	 * name it was declared with.
	 */
	private final Hashtable<String, ColumnList> columns;

	public CatalogColumnSource(Connection connection, Catalog catalog, SqlBuilder defaultTable, Hashtable<String, ColumnList> columns) {
		this.connection = connection;
		this.catalog = catalog;
		this.defaultTable = defaultTable;
		this.columns = columns;
	}

	public ColumnInfo findColumn(String qualifier, String name) throws ActionException {
		// A qualifier that names no table of the catalog leaves table null, which the next check
		// turns into an error.
		SqlBuilder table = qualifier == null ? defaultTable : catalog.findTable(qualifier);
		if (table == null)
			throw SqlParser.error("The column [{0}] belongs to no table of the query.", name);
		// The given columns win over the provider's, and the provider is not called at all when
		// the list already holds the name.
		ColumnList list = columns.get(table.getName().toLowerCase());
		if (list != null && list.contains(name))
			return list.get(name);
		try {
			// With no connection the provider step is skipped, and an unknown column falls through
			// to the "does not exist" error below.
			ColumnInfo[] all = connection == null ? null
					: connection.getProvider().getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
			// The provider's match ignores case and the first match is returned; the all != null
			// test covers a provider that returns null.
			for (int i = 0; all != null && i < all.length; i++)
				if (all[i].getColumnName().equalsIgnoreCase(name))
					return all[i];
		} catch (ActionException e) {
			// ActionExceptions pass through unchanged so they keep their code and message; any
			// other exception is wrapped.
			throw e;
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e);
		}
		throw SqlParser.error("The column [{0}] does not exist in the table [{1}].", name, table.getName());
	}
}
