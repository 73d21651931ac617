package TelnoLin;

/**
 * A join in a FROM clause: the joined table (source, which may carry the next join), the ON
 * condition and the kind of join.
 */
public class JoinSpec extends SqlNode {
	private final String table;
	private final SqlBuilder source;
	private final Condition condition;
	private final JoinType joinType;
	private final String alias;

	public JoinSpec(String table, SqlBuilder source, Condition condition, JoinType joinType, String alias) {
		this.table = table;
		this.source = source;
		this.condition = condition;
		this.joinType = joinType;
		this.alias = alias;
	}

	/**
	 * The joined table's name.
	 */
	public String getTable() {
		return table;
	}

	public SqlBuilder getSource() {
		return source;
	}

	public Condition getCondition() {
		return condition;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	/**
	 * The joined table's alias, null when it has none.
	 */
	public String getAlias() {
		return alias;
	}

	@Override
	public java.util.List<? extends SqlNode> getNodes() {
		return java.util.Arrays.asList(source, condition);
	}

	@Override
	public Object clone() {
		return new JoinSpec(table, copy(source), copy(condition), joinType, alias);
	}

	@Override
	public String toString() {
		return joinType + " " + source.reference() + " ON " + condition + (source.getJoin() == null ? "" : " " + source.getJoin());
	}
}
