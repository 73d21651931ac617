package TelnoLin;

/**
 * A SELECT query: select list, FROM table (none for SELECT without FROM), WHERE, GROUP BY,
 * HAVING, ORDER BY, LIMIT and OFFSET. The parser fills the fields.
 */
public class SelectNode extends QueryExpression {
	SelectList columns = new SelectList();
	SqlBuilder from;
	Expression where;
	NodeList<Expression> groupBy = new NodeList<Expression>();
	Expression having;
	NodeList<OrderByItem> orderBy = new NodeList<OrderByItem>();
	Expression limit;
	Expression offset;
	boolean distinct;

	public SelectList getColumns() {
		return columns;
	}

	public SqlBuilder getFrom() {
		return from;
	}

	public String getTableName() {
		return from == null ? null : from.getTable();
	}

	/**
	 * True when the select list holds `*`, which QueryRewriter expands to the table's columns.
	 */
	public boolean needsRewrite() {
		for (SelectItem item : columns)
			if (item instanceof AllColumnsItem)
				return true;
		return false;
	}

	public Expression getWhereClause() {
		return where;
	}

	public NodeList<Expression> getGroupBy() {
		return groupBy;
	}

	public Condition getHaving() {
		return Condition.of(having);
	}

	public NodeList<OrderByItem> getOrderBy() {
		return orderBy;
	}

	public Expression getLimit() {
		return limit;
	}

	public Expression getOffset() {
		return offset;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public SelectList getSelectList() {
		return columns;
	}

	/**
	 * The FROM clause: its first table, which lists the tables of the clause (getTables).
	 */
	public SqlBuilder getFromClause() {
		return from;
	}

	/**
	 * The tables the FROM clause names before its joins.
	 */
	public NodeList<SqlBuilder> getFromTables() {
		NodeList<SqlBuilder> tables = new NodeList<SqlBuilder>();
		if (from != null)
			tables.add(from);
		return tables;
	}

	/**
	 * The tables of the FROM clause, joined ones included.
	 */
	public NodeList<SqlBuilder> getTables() {
		return from == null ? new NodeList<SqlBuilder>() : from.getTables();
	}

	public NodeList<SqlBuilder> getTableList() {
		return getFromTables();
	}

	/**
	 * The joins of the FROM clause, in order.
	 */
	public NodeList<JoinSpec> getJoins() {
		NodeList<JoinSpec> joins = new NodeList<JoinSpec>();
		for (SqlBuilder t : getTables())
			if (t.getJoin() != null)
				joins.add(t.getJoin());
		return joins;
	}

	public void setFromClause(SqlBuilder from) {
		this.from = from;
	}

	/**
	 * The WHERE condition, null for none.
	 */
	public Condition getWhere() {
		return Condition.of(where);
	}

	public void setWhere(Condition where) {
		this.where = where;
	}

	public void setHaving(Condition having) {
		this.having = having;
	}

	public void setOrderBy(NodeList<OrderByItem> orderBy) {
		this.orderBy = orderBy;
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	/**
	 * The WINDOW definitions of the query: the engine's SELECT has none.
	 */
	public NodeList<SqlNode> getWindows() {
		return new NodeList<SqlNode>();
	}

	/**
	 * The table of SELECT ... INTO: the engine's SELECT has none.
	 */
	public SqlBuilder getInto() {
		return null;
	}

	/**
	 * The select items' expressions (a WildcardExpression for `*`); set(i, e) replaces item i's
	 * expression, the item keeping its label.
	 */
	public NodeList<Expression> getFields() {
		NodeList<Expression> fields = new NodeList<Expression>() {
			@Override
			public Expression set(int i, Expression e) {
				columns.set(i, field(columns.get(i), e));
				return super.set(i, e);
			}
		};
		for (SelectItem item : columns)
			fields.add(item instanceof AllColumnsItem ? new WildcardExpression(((AllColumnsItem) item).getTable()) : item.getExpression());
		return fields;
	}

	/**
	 * Makes the expressions the select list, item i keeping its label.
	 */
	public void setFields(NodeList<Expression> fields) {
		SelectList list = new SelectList();
		for (int i = 0; i < fields.size(); i++)
			list.add(field(i < columns.size() ? columns.get(i) : null, fields.get(i)));
		columns = list;
	}

	/**
	 * The select item of the expression in the place of item: the expression's alias, else the
	 * item's label.
	 */
	private static SelectItem field(SelectItem item, Expression e) {
		if (e instanceof WildcardExpression)
			return new AllColumnsItem(((WildcardExpression) e).getTable());
		if (item != null && e == item.getExpression())
			return item;
		return SelectItem.of(e, e.hasAlias() ? e.getAlias() : item == null ? null : item.hasAlias() ? item.getAlias() : item.getLabel());
	}

	/**
	 * Takes every clause of node, a SELECT: the state the parser gives a query once it is built.
	 */
	@Override
	protected void copyFrom(AbstractQueryNode node) {
		SelectNode q = (SelectNode) node;
		columns = q.columns;
		from = q.from;
		where = q.where;
		groupBy = q.groupBy;
		having = q.having;
		orderBy = q.orderBy;
		limit = q.limit;
		offset = q.offset;
		distinct = q.distinct;
	}

	/**
	 * The tables joined to the FROM table.
	 */
	public NodeList<JoinItem> getJoinItems() {
		return new NodeList<JoinItem>();
	}

	/**
	 * Makes the list the select list: a SelectList itself, whose later changes the query sees,
	 * another list's items.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setSelectList(NodeList items) {
		if (items instanceof SelectList) {
			columns = (SelectList) items;
			return;
		}
		SelectList list = new SelectList();
		list.addAll(items);
		columns = list;
	}

	@SuppressWarnings("rawtypes")
	public void setColumns(NodeList items) {
		setSelectList(items);
	}

	/**
	 * The aliases the select items are given.
	 */
	@Override
	public java.util.List<String> getAliases() {
		java.util.List<String> aliases = new java.util.ArrayList<String>();
		for (SelectItem item : columns)
			if (item.getAlias() != null)
				aliases.add(item.getAlias());
		return aliases;
	}

	/**
	 * Puts in place of each expression of the query (in the select list, WHERE, GROUP BY, HAVING,
	 * ORDER BY) what Expression.rewrite with f makes of it.
	 */
	public void rewrite(java.util.function.UnaryOperator<Expression> f) {
		for (SelectItem item : columns)
			if (item.getExpression() != null)
				item.setExpression(Expression.rewrite(item.getExpression(), f));
		where = Expression.rewrite(where, f);
		groupBy.replaceAll(e -> Expression.rewrite(e, f));
		having = Expression.rewrite(having, f);
		orderBy.replaceAll(o -> {
			Expression e = Expression.rewrite(o.getExpression(), f);
			return e == o.getExpression() ? o : new OrderByItem(e, o.getDirection());
		});
	}

	@Override
	public java.util.List<? extends SqlNode> getNodes() {
		java.util.List<SqlNode> nodes = new java.util.ArrayList<SqlNode>(columns);
		if (from != null)
			nodes.add(from);
		if (where != null)
			nodes.add(where);
		nodes.addAll(groupBy);
		if (having != null)
			nodes.add(having);
		nodes.addAll(orderBy);
		return nodes;
	}

	@Override
	public Object clone() {
		SelectNode s = new SelectNode();
		s.columns = columns.clone();
		s.from = copy(from);
		s.where = copy(where);
		s.groupBy = groupBy.clone();
		s.having = copy(having);
		s.orderBy = orderBy.clone();
		s.limit = copy(limit);
		s.offset = copy(offset);
		s.distinct = distinct;
		return s;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SELECT ");
		if (distinct)
			sb.append("DISTINCT ");
		sb.append(SqlParser.join(columns));
		if (from != null)
			sb.append(" FROM ").append(from);
		if (where != null)
			sb.append(" WHERE ").append(where);
		if (!groupBy.isEmpty())
			sb.append(" GROUP BY ").append(SqlParser.join(groupBy));
		if (having != null)
			sb.append(" HAVING ").append(having);
		if (!orderBy.isEmpty())
			sb.append(" ORDER BY ").append(SqlParser.join(orderBy));
		if (limit != null)
			sb.append(" LIMIT ").append(limit);
		if (offset != null)
			sb.append(" OFFSET ").append(offset);
		return sb.toString();
	}
}
