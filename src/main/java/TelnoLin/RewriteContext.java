package TelnoLin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;

/**
 * What the rewrite pass over a SELECT works with: the connection, the query, the columns of its
 * table (its model), the select items by kind (SelectPhase.NoTableSelectListItem: items that use
 * no column and no aggregate), the rule types turned off, and the observer of changes.
 */
public class RewriteContext {
	private final Connection connection;
	private final QueryExpression query;
	private final ColumnInfo[] model;
	private final Hashtable<SelectPhase, List<Object>> items = new Hashtable<SelectPhase, List<Object>>();
	private final EnumSet<RewriteRuleType> disabled = EnumSet.noneOf(RewriteRuleType.class);
	private OptimizerObserver observer;

	public RewriteContext(Connection connection, QueryExpression query, ColumnInfo[] model) {
		this.connection = connection;
		this.query = query;
		this.model = model;
		for (SelectItem item : query.getSelectList())
			if (!(item instanceof AllColumnsItem) && item.getExpression().isConstant())
				addItem(SelectPhase.NoTableSelectListItem, item);
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * The columns of a table of the connection, in order (none for an unknown table).
	 */
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
		return QueryRewriter.declaredColumns(connection, new SqlBuilder(catalog, schema, table, null));
	}

	public QueryExpression getQuery() {
		return query;
	}

	/**
	 * The columns of the query's table.
	 */
	public ColumnInfo[] getModel() {
		return model;
	}

	/**
	 * Whether name is a column of the query's table.
	 */
	public boolean isColumn(String name) {
		for (ColumnInfo column : model)
			if (column.getColumnName().equalsIgnoreCase(name))
				return true;
		return false;
	}

	/**
	 * The items of the kind, null when there are none.
	 */
	public List<Object> getItems(SelectPhase kind) {
		return items.get(kind);
	}

	public void addItem(SelectPhase kind, Object item) {
		items.computeIfAbsent(kind, k -> new ArrayList<Object>()).add(item);
	}

	public boolean isDisabled(RewriteRuleType type) {
		return disabled.contains(type);
	}

	public void setDisabled(RewriteRuleType type, boolean off) {
		if (off)
			disabled.add(type);
		else
			disabled.remove(type);
	}

	public OptimizerObserver getObserver() {
		return observer;
	}

	public void setObserver(OptimizerObserver observer) {
		this.observer = observer;
	}
}
