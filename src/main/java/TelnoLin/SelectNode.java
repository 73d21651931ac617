package TelnoLin;

/**
 * A SELECT query: select list, FROM table (none for SELECT without FROM), WHERE, GROUP BY,
 * HAVING, ORDER BY, LIMIT and OFFSET. The parser fills the fields.
 */
public class SelectNode extends SqlNode {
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

	public Expression getHaving() {
		return having;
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
