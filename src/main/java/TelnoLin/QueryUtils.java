package TelnoLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the command path: parameter binding, request kinds, table lookup.
 */
public class QueryUtils {

	private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

	/**
	 * count bytes of a strong random source (the seeds of a login).
	 */
	public static byte[] randomBytes(int count) {
		byte[] b = new byte[count];
		RANDOM.nextBytes(b);
		return b;
	}

	/**
	 * Binds the query's markers: `?` takes the value at its position, `@name` the value given
	 * under that name (with or without '@'). Markers without a value stay unbound.
	 */
	public static void bindParameters(ParsedQuery query, ParameterSet params, Object bindOptions) {
		if (query == null || params == null)
			return;
		for (Parameter p : query.getParameters()) {
			if (p.getParameterName() == null) {
				if (p.getIndex() < params.size())
					p.bind(params.get(p.getIndex()).getValue());
			} else {
				for (ParameterValue v : params)
					if (v.getName() != null && p.getParameterName().equalsIgnoreCase(stripAt(v.getName())))
						p.bind(v.getValue());
			}
		}
	}

	/**
	 * Binds the statement's unbound `@name` markers to the session variables of those names.
	 */
	public static void bindVariables(Statement statement, ParameterSet args, Map<String, ?> variables) {
		if (statement == null || variables == null || statement.getQuery() == null)
			return;
		List<Expression> roots = new ArrayList<Expression>();
		SelectNode q = statement.getQuery();
		for (SelectItem item : q.getColumns())
			if (item.getExpression() != null)
				roots.add(item.getExpression());
		for (OrderByItem o : q.getOrderBy())
			roots.add(o.getExpression());
		roots.addAll(q.getGroupBy());
		for (Expression e : new Expression[] { q.getWhereClause(), q.getHaving(), q.getLimit(), q.getOffset() })
			if (e != null)
				roots.add(e);
		while (!roots.isEmpty()) {
			Expression e = roots.remove(roots.size() - 1);
			roots.addAll(e.getChildren());
			if (e instanceof Parameter) {
				Parameter p = (Parameter) e;
				if (!p.isBound() && p.getParameterName() != null && variables.containsKey(p.getParameterName()))
					p.bind(variables.get(p.getParameterName()));
			}
		}
	}

	private static String stripAt(String name) {
		return name.startsWith("@") ? name.substring(1) : name;
	}

	/**
	 * A data request is passed through as it is when the QueryPassthrough setting is on.
	 */
	public static boolean isPassThrough(Connection context, RequestInfo info) {
		return info.getRequestType() == 1 && new SessionSettings(context).getQueryPassthrough();
	}

	/**
	 * Whether the request is for a stored procedure (request type 4).
	 */
	public static boolean isProcedureRequest(Connection settings, RequestInfo info) {
		return info.getRequestType() == 4;
	}

	/**
	 * Whether the request's statement calls a procedure (EXEC or {call}).
	 */
	public static boolean isProcedureCall(RequestInfo info, Connection settings) {
		return info.getQuery() != null && info.getQuery().isProcedureCall().booleanValue();
	}

	/**
	 * The name of an index that has none: catalog, schema, table and suffix joined by '_',
	 * leaving out the empty parts.
	 */
	public static String buildIndexName(String catalog, String schema, String table, String suffix) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { catalog, schema, table, suffix })
			if (part != null && part.length() > 0)
				sb.append(sb.length() == 0 ? "" : "_").append(part);
		return sb.toString();
	}

	/**
	 * The table called table (without regard to case) in the catalog and schema, when given.
	 * When it is missing, required makes that an error; else the result is null.
	 */
	public static TableInfo resolveTable(Connection conn, String catalog, String schema, String table, boolean required,
			boolean views) throws ActionException {
		TableInfo[] tables;
		try {
			tables = conn.getProvider().getTables(catalog, schema, table, views ? null : new String[] { "TABLE" });
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e);
		}
		if (tables != null)
			for (TableInfo t : tables)
				if (t.getTable().equalsIgnoreCase(table))
					return t;
		if (required)
			throw SqlParser.error("The table [{0}] does not exist.", table);
		return null;
	}

	// ---- the data path: ParquetFileSource, JsonPageWriter and the data models

	/**
	 * The values the data-model writers of the context's query keep (see ModelProperties), shared
	 * by the contexts of its script run and its jobs; made on first use.
	 */
	public static synchronized ModelProperties scopeOf(ActionContext context) {
		ModelProperties scope = (ModelProperties) context.getObject("ModelProperties");
		if (scope == null) {
			scope = new ModelProperties();
			context.set("ModelProperties", (Object) scope);
		}
		return scope;
	}

	/**
	 * The Relational model's key counters live with the other values of the query.
	 */
	public static ModelProperties fetchModel(ActionContext context) {
		return scopeOf(context);
	}

	public static Object get(ModelProperties scope, String name) {
		return scope.get(name);
	}

	public static void put(ModelProperties scope, String name, Object value) {
		scope.put(name, value);
	}

	public static void setVariable(ModelProperties scope, String name, Object value) {
		put(scope, name, value);
	}

	public static void removeVariable(ModelProperties scope, String name) {
		scope.remove(name);
	}

	/**
	 * The table called table (see resolveTable), whose get(name) gives its attributes.
	 */
	public static TableInfo getTableAttributes(ActionContext context, String table, boolean required) throws ActionException {
		return resolveTable((Connection) context.getObject("connection"), null, null, table, required, true);
	}

	/**
	 * The columns of the table called table, in order.
	 */
	public static ColumnList getColumns(ActionContext context, String catalog, String schema, String table) throws ActionException {
		ColumnInfo[] all;
		try {
			all = ((Connection) context.getObject("connection")).getProvider().getColumns(catalog, schema, table, null);
		} catch (Exception e) {
			throw ExceptionWrapper.wrap(e);
		}
		ColumnList columns = new ColumnList();
		if (all != null)
			for (ColumnInfo column : all)
				if (column.getTable() == null || column.getTable().equalsIgnoreCase(table))
					columns.add(column);
		return columns;
	}

	/**
	 * The temporary table that a statement's results go to: its target, when that is one (a name
	 * that ends in #TEMP); else null.
	 */
	public static String getResultTableName(SqlBuilder target) {
		return target != null && target.getTable() != null && target.getTable().toUpperCase().endsWith("#TEMP")
				? target.getTable() : null;
	}

	public static boolean hasResultTable(SqlBuilder target) {
		return getResultTableName(target) != null;
	}

	/**
	 * Fills the request settings that the record lacks from the connection: the Timeout (seconds).
	 */
	public static void applyQueryDefaults(ColumnRecord config, PropertySource props) {
		if (StringUtils.isEmpty(config.get("Timeout")) && !StringUtils.isEmpty(props.get("Timeout")))
			config.put("Timeout", props.get("Timeout"));
	}
}
