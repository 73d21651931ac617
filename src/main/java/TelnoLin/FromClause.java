package TelnoLin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The FROM clause of a SELECT as it runs: its tables (the first, then each one joined to those
 * before it) with their columns side by side in the joined rows, followed in a subquery by the
 * outer query's columns. The rows of the tables are read with the constraints of the WHERE
 * clause on each (ConstraintMap) and, for a joined table, the keys of the rows it joins to
 * (JoinRowList), written as the data request's filter; then they are joined by the keys of
 * each ON condition, the whole condition deciding each pair.
 */
class FromClause {
	/**
	 * The most key values a join filter lists.
	 */
	static final int MAX_JOIN_DETAILS = 1000;

	private final SqlEngine engine;
	private final Connection conn;
	private final List<SqlBuilder> tables;
	private final List<JoinSpec> joins = new ArrayList<JoinSpec>();
	private final List<List<Object[]>> given = new ArrayList<List<Object[]>>();
	private final ColumnInfo[] columns;
	private final int[] starts;
	private final EvalContext outer;

	/**
	 * The first table's columns, and its rows when it gave them with its columns, are known.
	 */
	FromClause(SqlEngine engine, Connection conn, SqlBuilder from, ColumnInfo[] firstColumns, QueryResult firstRows,
			EvalContext outer) throws Exception {
		this.engine = engine;
		this.conn = conn;
		this.outer = outer;
		this.tables = from.getTables();
		List<ColumnInfo[]> columnsOf = new ArrayList<ColumnInfo[]>();
		for (int i = 0; i < tables.size(); i++) {
			SqlBuilder t = tables.get(i);
			if (t.getJoin() != null)
				joins.add(t.getJoin());
			QueryResult rows = i == 0 ? firstRows : null;
			if (i > 0 && t.isDerived())
				rows = engine.run(t.getSubquery()); // a derived table gives its query's rows
			ColumnInfo[] cols = i == 0 ? firstColumns : rows != null ? rows.getColumns() : QueryRewriter.declaredColumns(conn, t);
			if (cols.length == 0) {
				// the columns are those of the rows
				SelectList star = new SelectList();
				star.add(new AllColumnsItem(null));
				rows = engine.request(t, star, null);
				cols = rows.getColumns();
			}
			columnsOf.add(cols);
			given.add(rows == null ? null : rows.getRows());
		}
		starts = new int[tables.size() + 1];
		List<ColumnInfo> all = new ArrayList<ColumnInfo>();
		boolean copy = tables.size() > 1 || outer != null;
		for (int i = 0; i < tables.size(); i++) {
			starts[i] = all.size();
			for (ColumnInfo c : columnsOf.get(i))
				all.add(copy ? copy(c, all.size(), c.getColumnName()) : c);
		}
		starts[tables.size()] = all.size();
		if (outer != null)
			for (ColumnInfo c : outer.getColumns())
				all.add(c);
		columns = all.toArray(new ColumnInfo[all.size()]);
	}

	/**
	 * A column of its own for each place of the joined row, so that a table read twice (a self
	 * join) has two; and a result column under its label.
	 */
	static ColumnInfo copy(ColumnInfo c, int ordinal, String name) {
		return ColumnInfo.copyWithOrdinal(c, ordinal, c.getCatalog(), c.getSchema(), c.getTable(), name,
				c.getDataType(), c.getBinaryFormat(), c.getLength(), c.getScale(), c.getPrecision(), c.isDbGenerated(),
				c.isOwnedByDb(), c.isHidden(), c.isNullable(), c.isReadOnly(), c.isKey(), c.isAutoIncrement(),
				c.getDescription(), c.getReferences(), c.getExtendedInfo(), c.getSourceInfo());
	}

	EvalContext context() {
		return new EvalContext(tables, starts, columns, outer);
	}

	/**
	 * The ON conditions, to be resolved with the query's expressions.
	 */
	List<Expression> conditions() {
		List<Expression> conditions = new ArrayList<Expression>();
		for (JoinSpec j : joins)
			conditions.add(j.getCondition());
		return conditions;
	}

	/**
	 * The joined rows, each as wide as the context's columns; used are the query's resolved
	 * expressions (which name the columns to read), where its WHERE condition or null.
	 */
	List<Object[]> rows(List<Expression> used, Expression where, EvalContext ctx) throws Exception {
		int width = columns.length, inner = starts[tables.size()];
		Object[] outerRow = outer == null ? null : outer.getRow();
		List<Object[]> rows = null;
		for (int i = 0; i < tables.size(); i++) {
			// the WHERE clause can't filter the rows of a table whose columns a LEFT JOIN may leave NULL
			boolean nullable = i > 0 && joins.get(i - 1).getJoinType() == JoinType.Left;
			String filter = nullable ? null : pushedFilter(where, i, ctx);
			if (i == 0 && width == starts[1]) {
				rows = read(i, used, filter, ctx); // one table, its rows as they are
			} else if (i == 0) {
				rows = new ArrayList<Object[]>();
				for (Object[] r : read(i, used, filter, ctx)) {
					Object[] row = new Object[width];
					System.arraycopy(r, 0, row, 0, r.length);
					if (outerRow != null)
						System.arraycopy(outerRow, 0, row, inner, outerRow.length);
					rows.add(row);
				}
			} else {
				rows = join(rows, i, used, filter, ctx);
			}
		}
		return rows;
	}

	/**
	 * The rows of table i, aligned with its columns: those it gave with its columns, else those
	 * of a data request for the columns used, carrying the filter.
	 */
	private List<Object[]> read(int i, List<Expression> used, String filter, EvalContext ctx) throws Exception {
		if (given.get(i) != null)
			return given.get(i);
		ColumnInfo[] cols = java.util.Arrays.copyOfRange(columns, starts[i], starts[i + 1]);
		Expression condition = filter == null ? null : SqlParser.parseCondition(filter);
		boolean subquery = false; // which may name any column
		for (Expression e : used)
			subquery |= SqlEngine.has(e, x -> x instanceof SubqueryExpression);
		return engine.fetch(tables.get(i), cols, subquery ? null : used, condition, ctx.getFetched());
	}

	/**
	 * The rows joined so far (left) joined to table i by the ON condition of its join: the left
	 * rows are indexed on the keys the condition compares with table i's columns, their keys
	 * filter the data request of table i, and each of its rows is paired with the left rows of
	 * its key for which the condition holds. A LEFT JOIN keeps a left row that pairs with none.
	 */
	private List<Object[]> join(List<Object[]> left, int i, List<Expression> used, String filter, EvalContext ctx)
			throws Exception {
		JoinSpec spec = joins.get(i - 1);
		int start = starts[i], end = starts[i + 1];
		RowMetadata metadata = new RowMetadata(java.util.Arrays.copyOf(columns, starts[tables.size()]), ctx.getComparator(), false);
		if (left.isEmpty())
			return left;
		ConstraintMap keys = keys(spec.getCondition(), i, metadata, ctx);
		JoinRowList index = new JoinRowList(keys, java.util.Arrays.copyOfRange(columns, 0, start),
				java.util.Arrays.copyOfRange(columns, start, end));
		index.setMaxRows(left.size());
		Map<Row, Integer> positions = new IdentityHashMap<Row, Integer>();
		for (Object[] r : left) {
			Row row = BaseRow.of(java.util.Arrays.copyOf(r, start), columns, 0, metadata);
			positions.put(row, positions.size());
			index.addRow(row);
		}
		String keyFilter = index.buildJoinFilter(MAX_JOIN_DETAILS, spec.getSource().getAlias(), conn, new Diagnostics(conn));
		if (keyFilter != null)
			filter = filter == null ? keyFilter : "(" + filter + ") AND " + keyFilter;
		List<List<Object[]>> matches = new ArrayList<List<Object[]>>();
		for (int k = 0; k < left.size(); k++)
			matches.add(new ArrayList<Object[]>());
		Object[] saved = ctx.getRow();
		try {
			for (Object[] r : read(i, used, filter, ctx)) {
				index.selectRow(BaseRow.of(r, columns, start, metadata));
				for (Row m = index.nextRow(); m != null; m = index.nextRow()) {
					int k = positions.get(m);
					Object[] row = left.get(k).clone();
					System.arraycopy(r, 0, row, start, end - start);
					ctx.setRow(row);
					if (Boolean.TRUE.equals(ValueComparator.toBoolean(spec.getCondition().evaluate(ctx))))
						matches.get(k).add(row);
				}
			}
		} finally {
			ctx.setRow(saved);
		}
		List<Object[]> joined = new ArrayList<Object[]>();
		for (int k = 0; k < left.size(); k++) {
			if (matches.get(k).isEmpty() && spec.getJoinType() == JoinType.Left)
				joined.add(left.get(k));
			joined.addAll(matches.get(k));
		}
		return joined;
	}

	/**
	 * The join keys of the condition: for each `left column = column of table i` of its AND, the
	 * left column, constrained to equal table i's; null when there are none.
	 */
	private ConstraintMap keys(Expression condition, int i, RowMetadata metadata, EvalContext ctx) throws Exception {
		ConstraintMap keys = null;
		for (Expression e : conjuncts(condition)) {
			if (!(e instanceof Comparison) || ((Comparison) e).getOperator() != ComparisonOperator.EQUAL)
				continue;
			int a = table(((Comparison) e).getLeft()), b = table(((Comparison) e).getRight());
			if (a == i && b >= 0 && b < i || b == i && a >= 0 && a < i) {
				ColumnReference l = (ColumnReference) (a < i ? ((Comparison) e).getLeft() : ((Comparison) e).getRight());
				ColumnReference r = (ColumnReference) (a < i ? ((Comparison) e).getRight() : ((Comparison) e).getLeft());
				ConstraintOperand key = operand(l, Math.min(a, b), false);
				ConstraintConjunction equal = new ConstraintConjunction();
				equal.add(new ConstraintTerm(operand(r, i, true), ComparisonOperator.EQUAL, TransformKind.Optimized));
				ConstraintMap map = new ConstraintMap(key, new ConstraintDisjunction(key, equal), metadata);
				keys = keys == null ? map : keys.andWith(map, TransformKind.Optimized, ctx);
			}
		}
		if (keys != null)
			// the left columns are read from the left rows, table i's from its own rows
			for (int t = 0; t <= i; t++)
				keys.remapColumns(tables.get(t), t < i ? starts[t] : 0);
		return keys;
	}

	/**
	 * The column of a table of this clause: its place among the table's columns, as an operand.
	 */
	private ConstraintOperand operand(ColumnReference c, int t, boolean join) {
		int position = c.getColumn().getOrdinal() - starts[t];
		return join ? new JoinOperand(tables.get(t), c.getColumn().getColumnName(), position)
				: new ConstraintOperand(tables.get(t), c.getColumn().getColumnName(), position);
	}

	/**
	 * The table of this clause whose column e is, -1 for any other expression.
	 */
	private int table(Expression e) {
		if (!(e instanceof ColumnReference) || ((ColumnReference) e).getColumn() == null)
			return -1;
		ColumnInfo c = ((ColumnReference) e).getColumn();
		for (int t = 0; t < tables.size(); t++)
			for (int k = starts[t]; k < starts[t + 1]; k++)
				if (columns[k] == c)
					return t;
		return -1;
	}

	private static List<Expression> conjuncts(Expression e) {
		List<Expression> list = new ArrayList<Expression>();
		if (e instanceof LogicalExpression && ((LogicalExpression) e).getOperator() == LogicalOperator.And) {
			list.addAll(conjuncts(((LogicalExpression) e).getLeft()));
			list.addAll(conjuncts(((LogicalExpression) e).getRight()));
		} else if (e != null) {
			list.add(e);
		}
		return list;
	}

	// ---- the WHERE clause's constraints on the columns of one table

	/**
	 * The filter that the constraints of the WHERE clause's AND on table i's columns give (each
	 * column's values in the intervals its comparisons with values allow), null for none. Its rows
	 * are then a part of those the table reads that holds every row the WHERE clause keeps.
	 */
	String pushedFilter(Expression where, int i, EvalContext ctx) throws Exception {
		RowMetadata metadata = new RowMetadata(columns, ctx.getComparator(), false);
		ConstraintMap map = null;
		for (Expression e : conjuncts(where)) {
			ConstraintMap m = constraints(e, i, metadata, ctx);
			map = map == null ? m : m == null ? map : map.andWith(m, TransformKind.ValuePropagation, ctx);
		}
		// the values are computed (TermDecomposer); a column whose values can't be drops out
		if (map != null)
			map = map.andWith(null, TransformKind.ValuePropagation, ctx);
		if (map == null || map.combinedMode() != ConstraintMap.Combiner.AND)
			return null;
		List<String> parts = new ArrayList<String>();
		for (ConstraintDisjunction d : map.values()) {
			d.simplify(ctx, metadata);
			String part = d.isAlwaysTrue() ? null : d.toFilterString();
			if (part != null)
				parts.add(part);
		}
		return parts.isEmpty() ? null : String.join(" AND ", parts);
	}

	/**
	 * The constraints of a condition on table i's columns, each column's disjunction ANDed with
	 * the others' (Combiner.AND): comparisons of a column with a value, IN lists of values,
	 * IS [NOT] NULL, and AND, OR and NOT of those; null for a condition that gives none. A map of
	 * one column holds the condition itself, so NOT takes only those.
	 */
	private ConstraintMap constraints(Expression e, int i, RowMetadata metadata, EvalContext ctx) throws Exception {
		if (e instanceof LogicalExpression) {
			LogicalExpression l = (LogicalExpression) e;
			ConstraintMap a = constraints(l.getLeft(), i, metadata, ctx), b = constraints(l.getRight(), i, metadata, ctx);
			if (a == null || b == null)
				return null;
			ConstraintMap m = l.getOperator() == LogicalOperator.And ? a.andWith(b, TransformKind.ValuePropagation, ctx)
					: a.orWith(b, TransformKind.ValuePropagation, ctx);
			int keys = a.size();
			for (ConstraintOperand k : b.keySet())
				keys += a.containsKey(k) ? 0 : 1;
			// a column left out (its values not computed) would leave the map short of the condition
			return m == null || m.size() != keys || m.combinedMode() != ConstraintMap.Combiner.AND ? null : m;
		}
		if (e instanceof NotNode) {
			ConstraintMap a = constraints(((NotNode) e).getOperand(), i, metadata, ctx);
			// NOT of one column's constraints only: each key's negation would be ORed, not ANDed
			return a == null || a.size() != 1 ? null : a.propagateValues(TransformKind.ValuePropagation, ctx);
		}
		if (!(e instanceof Comparison))
			return null;
		Comparison c = (Comparison) e;
		ComparisonOperator op = c.getOperator();
		Expression column = c.getLeft(), value = c.getRight();
		if (table(column) != i) {
			column = c.getRight();
			value = c.getLeft();
			op = flipped(op);
		}
		if (op == null || table(column) != i || !value.isConstant() || op == ComparisonOperator.LIKE)
			return null;
		ConstraintOperand context = operand((ColumnReference) column, i, false);
		ConstraintDisjunction d = null;
		for (Expression v : op == ComparisonOperator.IN ? ((InListNode) value).getItems() : java.util.Collections.singletonList(value)) {
			ConstraintConjunction term = new ConstraintConjunction();
			term.add(new ConstraintTerm(ConstraintOperand.valueOf(v), op == ComparisonOperator.IN ? ComparisonOperator.EQUAL : op,
					TransformKind.ValuePropagation));
			if (d == null)
				d = new ConstraintDisjunction(context, term);
			else
				d.add(term);
		}
		return d == null ? null : new ConstraintMap(context, d, metadata);
	}

	/**
	 * The operator of `b op a` for `a op b`; null for those that don't turn.
	 */
	private static ComparisonOperator flipped(ComparisonOperator op) {
		switch (op) {
		case BIGGER:
			return ComparisonOperator.SMALLER;
		case BIGGER_EQUAL:
			return ComparisonOperator.SMALLER_EQUAL;
		case SMALLER:
			return ComparisonOperator.BIGGER;
		case SMALLER_EQUAL:
			return ComparisonOperator.BIGGER_EQUAL;
		case EQUAL:
		case NOT_EQUAL:
			return op;
		default:
			return null;
		}
	}
}
