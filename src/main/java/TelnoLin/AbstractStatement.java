package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement that writes rows into a table, named by its keyword (INSERT): the table, the columns
 * it names (none: all of the table's, in order) and its rows of values. The script of its data
 * request gets a clone, made with copyFrom, that keeps the values bound to its parameters.
 */
public abstract class AbstractStatement extends Statement {
	protected String keyword;
	protected final Options options;
	private SqlBuilder target;
	private List<String> columns = new ArrayList<String>();
	private List<List<Expression>> rows = new ArrayList<List<Expression>>();

	protected AbstractStatement(Options options) {
		super(null, null, null);
		this.options = options;
	}

	/**
	 * A statement of the session (which it keeps nothing of).
	 */
	protected AbstractStatement(Session session, Options options) {
		this(options);
	}

	/**
	 * A statement of the given kind (ALTER TABLE ... DROP CONSTRAINT), made with no options.
	 */
	protected AbstractStatement(QueryType type) {
		this((Options) null);
		this.keyword = type.name();
	}

	@Override
	public QueryType getType() {
		return QueryType.valueOf(keyword);
	}

	public QueryType getQueryType() {
		return getType();
	}

	@Override
	public SqlBuilder getTableSpec() {
		return target;
	}

	public SqlBuilder getTarget() {
		return target;
	}

	public void setTarget(SqlBuilder target) {
		this.target = target;
	}

	/**
	 * The columns the statement names, in order; empty when it names none.
	 */
	public List<String> getColumnNames() {
		return columns;
	}

	/**
	 * The rows of values, each an expression per column.
	 */
	public List<List<Expression>> getRows() {
		return rows;
	}

	/**
	 * The rows' values, each expression evaluated (literals and bound parameters).
	 */
	public List<Object[]> getValues() throws ActionException {
		EvalContext ctx = new EvalContext(null, new ColumnInfo[0]);
		List<Object[]> values = new ArrayList<Object[]>();
		for (List<Expression> row : rows) {
			Object[] v = new Object[row.size()];
			for (int i = 0; i < v.length; i++)
				v[i] = row.get(i).evaluate(ctx);
			values.add(v);
		}
		return values;
	}

	@Override
	protected void copyFrom(AbstractQueryNode node) {
		AbstractStatement other = (AbstractStatement) node;
		keyword = other.keyword;
		target = copy(other.target);
		columns = new ArrayList<String>(other.columns);
		rows = new ArrayList<List<Expression>>();
		for (List<Expression> row : other.rows) {
			List<Expression> copy = new ArrayList<Expression>();
			for (Expression e : row)
				copy.add(copy(e));
			rows.add(copy);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(keyword).append(" INTO ").append(target);
		if (!columns.isEmpty()) {
			List<String> quoted = new ArrayList<String>();
			for (String c : columns)
				quoted.add(SqlParser.quote(c));
			sb.append(" (").append(String.join(", ", quoted)).append(')');
		}
		for (int i = 0; i < rows.size(); i++) {
			sb.append(i == 0 ? " VALUES (" : ", (");
			for (int j = 0; j < rows.get(i).size(); j++)
				sb.append(j == 0 ? "" : ", ").append(rows.get(i).get(j));
			sb.append(')');
		}
		return sb.toString();
	}
}
