package TelnoLin;

/**
 * A parsed statement: its kind, the table or procedure it names, and for SELECT the query. The
 * script of a data request receives a clone of it as "query".
 */
public class Statement extends SqlNode {
	private final QueryType type;
	private final SelectNode query;
	private final SqlBuilder table;
	private Request request;

	public Statement(QueryType type, SelectNode query, SqlBuilder table) {
		this.type = type;
		this.query = query;
		this.table = table;
	}

	/**
	 * A SELECT statement.
	 */
	public Statement(SelectNode query) {
		this(QueryType.SELECT, query, query.getFrom());
	}

	/**
	 * A SHOW or DESCRIBE command of the MySQL server, which InformationSchemaProvider answers.
	 */
	public Statement(Request request) {
		this(QueryType.SELECT, null, request.getTable());
		this.request = request;
	}

	/**
	 * The statement SQL text gives.
	 */
	public static Statement parse(String sql) throws ActionException {
		return SqlParser.parse(sql).getStatement();
	}

	/**
	 * The server command, null for SQL.
	 */
	public Request getRequest() {
		return request;
	}

	public QueryType getType() {
		return type;
	}

	public SelectNode getQuery() {
		return query;
	}

	/**
	 * The table (or, for EXEC, the procedure) the statement names; null for SELECT without FROM.
	 */
	public SqlBuilder getTableSpec() {
		return table;
	}

	public Boolean isProcedure() {
		return Boolean.valueOf(type == QueryType.EXEC);
	}

	@Override
	public Object clone() {
		SelectNode q = copy(query);
		Statement s = new Statement(type, q, q != null ? q.getFrom() : copy(table));
		s.request = request;
		return s;
	}

	@Override
	public String toString() {
		return query != null ? query.toString() : type + " " + table;
	}
}
