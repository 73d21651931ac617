package TelnoLin;

/**
 * `*` or `table.*` among a query's fields (SelectNode.getFields): every column of the tables.
 * It stands for columns, and gives no value of its own.
 */
public class WildcardExpression extends Expression {
	private final String table;

	public WildcardExpression(String table) {
		this.table = table;
	}

	/**
	 * The table of `table.*`, null for `*`.
	 */
	public String getTable() {
		return table;
	}

	@Override
	public Object evaluate(EvalContext ctx) throws ActionException {
		throw SqlParser.error("{0} stands for columns and has no value.", this);
	}

	@Override
	public int getSqlType() {
		return java.sql.Types.NULL;
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public Object clone() {
		return new WildcardExpression(table);
	}

	@Override
	public String toString() {
		return table == null ? "*" : SqlParser.quote(table) + ".*";
	}
}
