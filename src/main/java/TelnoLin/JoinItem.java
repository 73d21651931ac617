package TelnoLin;

/**
 * A table joined to the FROM table of a query: the table, the kind of join (INNER, LEFT) and the
 * ON condition.
 */
public class JoinItem extends SqlNode {
	private final SqlBuilder table;
	private final String joinType;
	private final Expression condition;

	public JoinItem(SqlBuilder table, String joinType, Expression condition) {
		this.table = table;
		this.joinType = joinType;
		this.condition = condition;
	}

	public SqlBuilder getTableRef() {
		return table;
	}

	public String getJoinType() {
		return joinType;
	}

	public Expression getCondition() {
		return condition;
	}

	@Override
	public java.util.List<? extends SqlNode> getNodes() {
		return condition == null ? java.util.Collections.singletonList(table) : java.util.Arrays.asList(table, condition);
	}

	@Override
	public Object clone() {
		return new JoinItem(copy(table), joinType, copy(condition));
	}

	@Override
	public String toString() {
		return joinType + " JOIN " + table + (condition == null ? "" : " ON " + condition);
	}
}
