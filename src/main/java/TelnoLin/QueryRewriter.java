package TelnoLin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rewrites a query for the data operations: `*` in the select list becomes the table's columns.
 * A rewriter of a query in a rewrite pass (built with the pass's context) transforms it into the
 * query to run instead, such as a SELECT over a query nested in it.
 */
public class QueryRewriter {
	private final RewriteContext context;
	private int aliases;
	protected QueryRewriter parent;
	protected List<Exception> exceptions;
	protected List<Exception> errors;

	protected QueryRewriter(RewriteContext context) {
		this.context = context;
	}

	/**
	 * A rewriter that visits a query and the queries nested in it, under the rewriter of the
	 * query it is nested in (null for none); its failures go to exceptions.
	 */
	protected QueryRewriter(QueryRewriter parent, List<Exception> exceptions) {
		this.context = null;
		this.parent = parent;
		this.exceptions = exceptions;
		this.errors = exceptions;
	}

	/**
	 * Rewrites the node, a query, and the queries nested in it; this base rewrites only those.
	 */
	public void visit(SqlNode node, RewriteContext context, RewriteContext options) throws Exception {
		rewriteTree(node, context, options);
	}

	/**
	 * The rewrite visit makes, under the name some rewriters give it.
	 */
	public void rewriteTree(SqlNode node, RewriteContext context, RewriteContext options) throws Exception {
		new SubqueryVisitor(this, exceptions, context, options).visit(node);
	}

	/**
	 * visit, its failure added to the exceptions.
	 */
	public void rewrite(SqlNode node, RewriteContext context, RewriteContext options) {
		try {
			visit(node, context, options);
		} catch (Exception e) {
			exceptions.add(e);
		}
	}

	/**
	 * The query to run instead of the context's, null for none.
	 */
	protected SelectNode transform(RewriteContext query, RewriteContext options) throws Exception {
		return null;
	}

	/**
	 * The query the transformation gives, or the context's when there is none.
	 */
	public SelectNode rewrite() throws Exception {
		SelectNode result = transform(context, context);
		return result != null ? result : (SelectNode) context.getQuery();
	}

	/**
	 * A SELECT from the query as a derived table of the alias, with an empty select list for the
	 * caller to fill; its WHERE, when given, filters the query's rows.
	 */
	protected SelectNode nest(SelectNode query, String alias, Expression where) {
		SelectNode outer = new SelectNode();
		outer.from = new SqlBuilder(query, alias);
		outer.where = where;
		return outer;
	}

	/**
	 * An alias made from the base that no other alias of this rewriter has.
	 */
	protected String newAlias(String base) {
		return aliases++ == 0 ? base : base + "_" + aliases;
	}

	/**
	 * The condition with each node the rule matches replaced by the rule's rewrite of it, as
	 * Expression.rewrite replaces nodes; the rule is handed parent (null for a whole condition).
	 */
	public static AbstractQueryNode rewrite(AbstractQueryNode node, AbstractQueryNode parent, NodeRewriteRule rule) {
		return Expression.rewrite((Expression) node, e -> rule.matches(e, parent) ? (Expression) rule.rewrite(e, parent) : e);
	}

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
	 * The select list with each `*` replaced by the columns of the context's tables, in order,
	 * and `t.*` by those of the table t names; with several tables each column is qualified.
	 */
	static SelectList expand(SelectList items, EvalContext ctx) throws ActionException {
		List<SqlBuilder> tables = ctx.getTables();
		if (tables.size() < 2)
			return expand(items, tables.isEmpty() ? null : tables.get(0),
					java.util.Arrays.copyOf(ctx.getColumns(), tables.isEmpty() ? 0 : ctx.getStart(1)));
		SelectList list = new SelectList();
		for (SelectItem item : items) {
			if (!(item instanceof AllColumnsItem)) {
				list.add(item);
				continue;
			}
			String qualifier = ((AllColumnsItem) item).getTable();
			boolean found = false;
			for (int t = 0; t < tables.size(); t++)
				if (qualifier == null || EvalContext.names(tables.get(t), qualifier)) {
					found = true;
					SqlBuilder table = tables.get(t);
					for (int i = ctx.getStart(t); i < ctx.getStart(t + 1); i++)
						list.add(new SelectItem(new ColumnReference(table.hasAlias() ? table.getAlias() : table.getTable(),
								ctx.getColumns()[i].getColumnName()), null));
				}
			if (!found)
				throw SqlParser.error("{0} does not name a table of the query.", item);
		}
		return list;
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
			if (table == null || qualifier != null && !EvalContext.names(table, qualifier))
				throw SqlParser.error("{0} does not name a table of the query.", item);
			// the columns `*` gives: those the collector keeps (not the hidden ones)
			ColumnMetadataCollector visible = new ColumnMetadataCollector(false);
			for (ColumnInfo column : columns)
				visible.visitColumn(null, table, table.isDerived() ? new ColumnReference(qualifier, column.getColumnName())
						: new TableColumnReference(qualifier, column.getColumnName()), column);
			for (ColumnInfo column : visible.getColumns())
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
	 * only from its rows (the sys_* tables). A name declared twice (an input that is also an attr)
	 * is one column.
	 */
	static ColumnInfo[] declaredColumns(Connection conn, SqlBuilder table) throws Exception {
		ColumnInfo[] all = conn.getProvider().getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		Set<String> names = new HashSet<String>();
		if (all != null)
			for (ColumnInfo column : all) {
				if ("*".equals(column.getColumnName()))
					return new ColumnInfo[0];
				if ((column.getTable() == null || column.getTable().equalsIgnoreCase(table.getTable()))
						&& names.add(column.getColumnName().toLowerCase()))
					columns.add(column);
			}
		return columns.toArray(new ColumnInfo[columns.size()]);
	}
}
