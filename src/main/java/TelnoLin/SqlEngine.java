package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs SQL for a connection. A SELECT reads its table through the provider chain (a data request,
 * request type 1, for the columns the query uses) and evaluates WHERE, GROUP BY with the
 * aggregates, HAVING, DISTINCT, ORDER BY, OFFSET and LIMIT over the rows in memory.
 */
public class SqlEngine {
	private final Connection conn;
	private final EvviLor.FunctionRegistry functions;

	public SqlEngine(Connection conn) {
		this.conn = conn;
		this.functions = new EvviLor.FunctionRegistry(new EngineContext(conn));
		functions.init();
	}

	/**
	 * Runs one statement; params are the `?` values by position (null when there are none), and
	 * maxRows, when above 0, limits the rows returned.
	 */
	public QueryResult execute(String sql, Object[] params, int maxRows) throws ActionException {
		conn.log(2, LogCategory.ROOT.child("Engine"), "Executing query: " + sql);
		ParsedQuery query = SqlParser.parse(sql);
		QueryUtils.bindParameters(query, new ParameterSet(params), null);
		for (Parameter p : query.getParameters())
			p.evaluate(null); // a marker without a value fails naming it
		try {
			Statement statement = query.getStatement();
			if (statement.getType() == QueryType.SELECT)
				return select(statement.getQuery(), maxRows);
			if (query.getExecutable() instanceof CheckCacheStatement)
				return checkCache((CheckCacheStatement) query.getExecutable());
			// DDL and procedure calls: the provider chain runs them; a call is checked against the
			// procedure's declared parameters
			if (query.getExecutable() instanceof ProcedureStatement)
				((ProcedureStatement) query.getExecutable()).setParameterList(new ParameterCollection(new ArrayList<ParameterInfo>(
						Arrays.asList(conn.getProvider().getProcedureColumns(null, null, query.getExecutable().getTableName())))));
			ScriptCommand command = new ScriptCommand(conn,
					new RequestInfo(query, statement.getType() == QueryType.EXEC ? 4 : 1, null, null));
			try {
				QueryResult result = conn.getProvider().executeCommand(command, new ParameterSet(params), 0);
				if (result == null)
					throw SqlParser.error("The statement can't be executed: {0}", sql.trim());
				return result;
			} finally {
				command.close();
			}
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e);
		}
	}

	private QueryResult select(SelectNode q, int maxRows) throws Exception {
		return select(q, maxRows, null, null);
	}

	/**
	 * The rows of a query of its own (a derived table).
	 */
	QueryResult run(SelectNode q) throws Exception {
		return select(q, 0);
	}

	/**
	 * The rows of a subquery, run in the context of the query it stands in.
	 */
	QueryResult subquery(SubqueryExpression subquery, EvalContext outer) throws Exception {
		return select(subquery.getQuery(), 0, outer, subquery);
	}

	/**
	 * Runs a SELECT; for a subquery, outer is the context of the query it stands in and owner the
	 * subquery (else both are null).
	 */
	private QueryResult select(SelectNode q, int maxRows, EvalContext outer, SubqueryExpression owner) throws Exception {
		SqlBuilder table = q.getFrom();
		// a system table (sys_procedures, sys_identity) gives its rows itself
		SystemTable system = table == null ? null : SystemTable.forName(conn, table.getTable());
		QueryResult all = system == null ? null : system.select(conn, q);
		if (table != null && table.isDerived())
			all = select(table.getSubquery(), 0, outer, owner); // a derived table gives its query's rows
		ColumnInfo[] columns = all != null ? all.getColumns()
				: table == null ? new ColumnInfo[0] : QueryRewriter.declaredColumns(conn, table);
		if (table != null && columns.length == 0) {
			// the columns are those of the rows
			SelectList star = new SelectList();
			star.add(new AllColumnsItem(null));
			all = request(table, star, null);
			columns = all.getColumns();
		}
		SelectNode rewritten = RewriteRule.runPass(conn, q, columns);
		if (rewritten != q)
			return select(rewritten, maxRows, outer, owner);
		table = q.getFrom(); // with the joins the rewrite pass gave it
		List<Exception> errors = new ArrayList<Exception>();
		for (TransformType t : new TransformType[] { TransformType.TransformMinFunction, TransformType.TransformMaxFunction })
			new MinMaxSubqueryRewriter(t, conn, new RewriteContext(conn, q, columns), errors).apply(q, null);
		for (Exception e : errors)
			conn.log(3, LogCategory.ROOT.child("Engine"), "MIN/MAX rewrite: " + e);
		FromClause from = table == null ? null : new FromClause(this, conn, table, columns, all, outer);
		EvalContext ctx = from == null ? new EvalContext(table, columns) : from.context();
		columns = ctx.getColumns();
		ctx.setEngine(this, outer == null ? new java.util.HashMap<String, List<Object[]>>() : null);
		ctx.setOwner(owner);
		ctx.setFunctions(conn, functions.withScope(q));
		SelectList items = QueryRewriter.expand(q.getColumns(), ctx);
		List<Expression> used = new ArrayList<Expression>();
		for (SelectItem item : items)
			used.add(item.getExpression());
		Expression where = q.getWhereClause(), having = q.getHaving();
		if (where != null && hasAggregate(where))
			throw SqlParser.error("An aggregate can't be used in WHERE: {0}", where);
		if (where != null)
			used.add(where);
		if (from != null)
			used.addAll(from.conditions());
		used.addAll(q.getGroupBy());
		if (having != null)
			used.add(having);
		// ORDER BY names a select item by position or alias, or else gives an expression
		List<OrderByItem> order = q.getOrderBy();
		int[] positions = new int[order.size()];
		for (int i = 0; i < order.size(); i++) {
			positions[i] = findItem(items, order.get(i).getExpression());
			if (positions[i] < 0)
				used.add(order.get(i).getExpression());
		}
		for (Expression e : used)
			e.resolve(ctx);
		boolean grouped = !q.getGroupBy().isEmpty() || having != null;
		for (Expression e : used)
			grouped |= hasAggregate(e);

		List<Object[]> rows = table == null ? Collections.singletonList(new Object[0])
				: from.rows(used, where, ctx);
		List<Object[]> filtered = new ArrayList<Object[]>();
		for (Object[] row : rows) {
			ctx.setRow(row);
			if (where == null || Boolean.TRUE.equals(ValueComparator.toBoolean(where.evaluate(ctx))))
				filtered.add(row);
		}

		List<Object[][]> out = new ArrayList<Object[][]>(); // {values, sort keys}
		RowMetadata keys = new RowMetadata(columns, ctx.getComparator(), true); // GROUP BY and DISTINCT keys
		if (grouped) {
			Map<RowValue, List<Object[]>> groups = new LinkedHashMap<RowValue, List<Object[]>>();
			if (q.getGroupBy().isEmpty())
				groups.put(new RowValue(keys), filtered);
			for (Object[] row : q.getGroupBy().isEmpty() ? Collections.<Object[]>emptyList() : filtered) {
				ctx.setRow(row);
				RowValue key = new RowValue(keys);
				for (Expression e : q.getGroupBy())
					key.add(new ValueCell(ValueComparator.groupKey(e.evaluate(ctx)), e.getSqlType(), ctx.getComparator()));
				groups.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
			}
			for (List<Object[]> group : groups.values()) {
				ctx.setGroup(group);
				ctx.setRow(group.isEmpty() ? new Object[columns.length] : group.get(0));
				if (having == null || Boolean.TRUE.equals(ValueComparator.toBoolean(having.evaluate(ctx))))
					out.add(project(ctx, items, order, positions));
			}
			ctx.setGroup(null);
		} else {
			for (Object[] row : filtered) {
				ctx.setRow(row);
				out.add(project(ctx, items, order, positions));
			}
		}

		if (q.isDistinct()) {
			Set<RowValue> seen = new HashSet<RowValue>();
			List<Object[][]> distinct = new ArrayList<Object[][]>();
			for (Object[][] r : out) {
				RowValue key = new RowValue(keys);
				for (Object v : r[0])
					key.add(new ValueCell(ValueComparator.groupKey(v), ValueComparator.sqlTypeOf(v), ctx.getComparator()));
				if (seen.add(key))
					distinct.add(r);
			}
			out = distinct;
		}
		if (!order.isEmpty())
			out.sort(new Comparator<Object[][]>() {
				public int compare(Object[][] a, Object[][] b) {
					for (int i = 0; i < positions.length; i++) {
						Object x = a[1][i], y = b[1][i];
						int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ValueComparator.compareValues(x, y);
						if (c != 0)
							return order.get(i).getDirection() == SortDirection.Desc ? -c : c;
					}
					return 0;
				}
			});

		int offset = Math.max(0, count(q.getOffset(), ctx, 0));
		int limit = count(q.getLimit(), ctx, -1);
		if (maxRows > 0 && (limit < 0 || maxRows < limit))
			limit = maxRows;
		List<Object[]> result = new ArrayList<Object[]>();
		for (int i = offset; i < out.size() && (limit < 0 || result.size() < limit); i++)
			result.add(out.get(i)[0]);
		return new ResultBuilder(conn, null).setRows(resultColumns(items, resolver(table, columns), table), result).build();
	}

	/**
	 * CHECKCACHE: the cached copy of the named table (CacheStore) against the rows of the source
	 * (the table, the AGAINST table or the AGAINST query's table), matched on the source's key
	 * columns, else on all. A source row without match is missing, a cached one deleted, a key
	 * match with other values modified; SKIP leaves a kind out. The update count is the number of
	 * such rows; WITH REPAIR writes them to the cache, creating an absent table first.
	 */
	private QueryResult checkCache(CheckCacheStatement check) throws Exception {
		SelectNode all = new SelectNode();
		all.columns.add(new AllColumnsItem(null));
		all.from = check.getEffectiveAgainstExpr();
		QueryResult source = select(all, 0);
		ColumnInfo[] columns = source.getColumns();
		List<Integer> keys = new ArrayList<Integer>();
		for (int i = 0; i < columns.length; i++)
			if (columns[i].isKey())
				keys.add(i);
		if (keys.isEmpty())
			for (int i = 0; i < columns.length; i++)
				keys.add(i);
		CacheStore cache = conn.getCacheManager().getCacheStore();
		String table = check.getTableName();
		List<Object[]> cached = cache.read(table, columns);
		if (cached == null && check.isRepair())
			cache.create(table, columns);
		ValueComparator comparator = new ValueComparator();
		Map<List<Object>, List<Object[]>> byKey = new java.util.TreeMap<List<Object>, List<Object[]>>(comparator);
		for (Object[] row : cached == null ? Collections.<Object[]>emptyList() : cached)
			byKey.computeIfAbsent(values(row, keys), k -> new ArrayList<Object[]>()).add(row);
		// the matched rows as the cache holds them after the updates, by key: a delete removes all
		// the rows of its key, so these are written again after it
		Map<List<Object>, List<Object[]>> kept = new java.util.TreeMap<List<Object>, List<Object[]>>(comparator);
		int count = 0;
		for (Object[] row : source.getRows()) {
			List<Object[]> match = byKey.get(values(row, keys));
			if (match == null || match.isEmpty()) {
				count++;
				if (check.isRepair())
					cache.insert(table, columns, row);
				continue;
			}
			Object[] old = match.remove(0);
			boolean modified = comparator.compare(Arrays.asList(old), Arrays.asList(row)) != 0 && !check.isModified();
			if (modified) {
				count++;
				if (check.isRepair())
					cache.update(table, columns, keys, row);
			}
			kept.computeIfAbsent(values(row, keys), k -> new ArrayList<Object[]>()).add(modified ? row : old);
		}
		for (Map.Entry<List<Object>, List<Object[]>> rows : byKey.entrySet())
			if (!check.isDeleted() && !rows.getValue().isEmpty()) {
				count += rows.getValue().size();
				if (check.isRepair()) {
					cache.delete(table, columns, keys, rows.getValue().get(0));
					for (Object[] row : kept.getOrDefault(rows.getKey(), Collections.<Object[]>emptyList()))
						cache.insert(table, columns, row);
				}
			}
		return new ResultBuilder(conn, null).setUpdateCount(count).build();
	}

	private static List<Object> values(Object[] row, List<Integer> columns) {
		List<Object> values = new ArrayList<Object>();
		for (int i : columns)
			values.add(row[i]);
		return values;
	}

	private static Object[][] project(EvalContext ctx, SelectList items, List<OrderByItem> order, int[] positions)
			throws ActionException {
		Object[] values = new Object[items.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = items.get(i).getExpression().evaluate(ctx);
		Object[] keys = new Object[positions.length];
		for (int i = 0; i < keys.length; i++)
			keys[i] = positions[i] >= 0 ? values[positions[i]] : order.get(i).getExpression().evaluate(ctx);
		return new Object[][] { values, keys };
	}

	/**
	 * The select item an ORDER BY expression names: a position from 1, or an alias; -1 for none.
	 */
	private static int findItem(SelectList items, Expression e) throws ActionException {
		if (e instanceof Literal && ((Literal) e).getValue() instanceof Integer) {
			int n = ((Integer) ((Literal) e).getValue()).intValue();
			if (n < 1 || n > items.size())
				throw SqlParser.error("The ORDER BY position {0} is not in the select list.", n);
			return n - 1;
		}
		if (e instanceof ColumnReference && ((ColumnReference) e).getTable() == null)
			for (int i = 0; i < items.size(); i++)
				if (((ColumnReference) e).getColumnName().equalsIgnoreCase(items.get(i).getAlias()))
					return i;
		return -1;
	}

	private static boolean hasAggregate(Expression e) {
		return has(e, x -> x instanceof FunctionCall && ((FunctionCall) x).isAggregate());
	}

	/**
	 * Whether e or an expression in it is one that p accepts.
	 */
	static boolean has(Expression e, java.util.function.Predicate<Expression> p) {
		if (p.test(e))
			return true;
		for (Expression child : e.getChildren())
			if (has(child, p))
				return true;
		return false;
	}

	private static void collectColumns(Expression e, Set<ColumnInfo> columns) {
		if (e instanceof ColumnReference)
			columns.add(((ColumnReference) e).getColumn());
		for (Expression child : e.getChildren())
			collectColumns(child, columns);
	}

	/**
	 * The table's rows, aligned with its columns, from a data request for the columns the
	 * expressions use (the first one when they use none, to count the rows).
	 */
	List<Object[]> fetch(SqlBuilder table, ColumnInfo[] columns, List<Expression> used, Expression where,
			Map<String, List<Object[]>> fetched) throws Exception {
		Set<ColumnInfo> needed = new LinkedHashSet<ColumnInfo>();
		if (used == null) { // every column (a subquery may name any)
			needed.addAll(Arrays.asList(columns));
		} else {
			for (Expression e : used)
				collectColumns(e, needed);
			needed.retainAll(Arrays.asList(columns));
		}
		SelectNode data = new SelectNode();
		if (needed.size() == columns.length)
			data.columns.add(new AllColumnsItem(null));
		else
			for (ColumnInfo c : columns)
				if (needed.contains(c) || needed.isEmpty() && data.columns.isEmpty())
					data.columns.add(new SelectItem(new ColumnReference(null, c.getColumnName()), null));
		// the statement's queries read a table again (a subquery for each row) from what it gave
		String key = table.reference() + ": " + data.columns + (where == null ? "" : " WHERE " + where);
		if (fetched != null && fetched.containsKey(key))
			return fetched.get(key);
		QueryResult result = request(table, data.columns, where);
		ColumnInfo[] given = result.getColumns();
		int[] map = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			map[i] = -1;
			for (int j = 0; j < given.length && map[i] < 0; j++)
				if (columns[i].getColumnName().equalsIgnoreCase(given[j].getColumnName()))
					map[i] = j;
			if (map[i] < 0 && needed.contains(columns[i]))
				throw SqlParser.error("The data of the table [{0}] has no column [{1}].", table.getTable(),
						columns[i].getColumnName());
		}
		List<Object[]> rows = new ArrayList<Object[]>(result.getRows().size());
		for (Object[] r : result.getRows()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++)
				if (map[i] >= 0)
					row[i] = r[map[i]];
			rows.add(row);
		}
		result.close();
		if (fetched != null)
			fetched.put(key, rows);
		return rows;
	}

	/**
	 * The rows of a data request (request type 1) for the table and the select list, with the
	 * filter that the rows the query keeps pass (null for none; it names the table by its alias).
	 */
	QueryResult request(SqlBuilder table, SelectList columns, Expression where) throws Exception {
		SelectNode data = new SelectNode();
		data.columns = columns;
		data.from = new SqlBuilder(table.getCatalog(), table.getSchema(), table.getTable(), where == null ? null : table.getAlias());
		data.where = where;
		ParsedQuery query = new ParsedQuery(data.toString(), new Statement(data), new ArrayList<Parameter>());
		ScriptCommand command = new ScriptCommand(conn, new RequestInfo(query, 1, null, null));
		QueryResult result;
		try {
			result = conn.getProvider().executeCommand(command, new ParameterSet(), 0);
		} finally {
			command.close();
		}
		if (result == null || result.getColumns() == null)
			throw SqlParser.error("The table [{0}] does not exist.", table.getTable());
		return result;
	}

	/**
	 * The value of LIMIT or OFFSET, def when absent.
	 */
	private static int count(Expression e, EvalContext ctx, int def) throws ActionException {
		if (e == null)
			return def;
		Object v = e.evaluate(ctx);
		if (v instanceof Number && ((Number) v).doubleValue() == ((Number) v).intValue())
			return ((Number) v).intValue();
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException x) {
			throw SqlParser.error("LIMIT and OFFSET take a whole number, not {0}.", v);
		}
	}

	/**
	 * The resolver of the metadata of the query's computed columns, over the columns of its table.
	 */
	private ColumnMetadataResolver resolver(SqlBuilder table, ColumnInfo[] columns) {
		java.util.Hashtable<String, ColumnList> types = new java.util.Hashtable<String, ColumnList>();
		if (table != null) {
			ColumnList list = new ColumnList();
			list.addAll(Arrays.asList(columns));
			types.put(table.getName().toLowerCase(), list);
		}
		return new ColumnMetadataResolver(conn, new Catalog(table == null ? new ArrayList<SqlBuilder>() : table.getTables(), false),
				types, true);
	}

	private static ColumnInfo[] resultColumns(SelectList items, ColumnMetadataResolver resolver, SqlBuilder table) throws Exception {
		ColumnInfo[] result = new ColumnInfo[items.size()];
		for (int i = 0; i < result.length; i++) {
			Expression e = items.get(i).getExpression();
			String label = items.get(i).getLabel();
			ColumnInfo c = e instanceof ColumnReference ? ((ColumnReference) e).getColumn() : null;
			result[i] = c != null ? FromClause.copy(c, i, label) : computedColumn(resolver, table, e, i, label);
		}
		return result;
	}

	/**
	 * A function call, literal or subquery as the resolver describes it (type, precision, scale),
	 * another expression by its type; under the item's label.
	 */
	private static ColumnInfo computedColumn(ColumnMetadataResolver resolver, SqlBuilder table, Expression e, int i,
			String label) throws Exception {
		ColumnInfo c = e instanceof FunctionCall || e instanceof Literal || e instanceof SubqueryExpression
				? resolver.resolve(table, e) : null;
		return c == null ? new ColumnInfo(label, e.getSqlType(), TypeSizes.getPrecision(e.getSqlType()))
				: ColumnInfo.copyWithOrdinal(c, i, null, null, null, label, c.getDataType(), 0, c.getLength(), c.getScale(),
						c.getPrecision(), true, false, false, true, true, false, false, null, null, null, null);
	}
}
