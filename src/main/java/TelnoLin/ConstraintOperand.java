package TelnoLin;

/**
 * One side of a constraint: a column of a table of the query (the context that a disjunction
 * constrains, or a join key), or a value. A value may first be an expression that needs no row
 * (a literal, a parameter); a TermDecomposer turns it into a constant.
 */
public class ConstraintOperand {
	private final SqlBuilder table;
	private final String columnName;
	private final int position;
	private int offset;
	private final Expression expression;
	private final Cell value;

	private ConstraintOperand(SqlBuilder table, String columnName, int position, Expression expression, Cell value) {
		this.table = table;
		this.columnName = columnName;
		this.position = position;
		this.expression = expression;
		this.value = value;
	}

	/**
	 * The column at position of the rows of table.
	 */
	public ConstraintOperand(SqlBuilder table, String columnName, int position) {
		this(table, columnName, position, null, null);
	}

	/**
	 * A value that expression, which needs no row, gives once decomposed.
	 */
	public static ConstraintOperand valueOf(Expression expression) {
		return new ConstraintOperand(null, null, -1, expression, null);
	}

	public static ConstraintOperand constant(Object value, int sqlType) {
		return new ConstraintOperand(null, null, -1, null, new ValueCell(value, sqlType, null));
	}

	public boolean isColumn() {
		return columnName != null;
	}

	public boolean isConstant() {
		return value != null;
	}

	/**
	 * The expression of a value not decomposed yet, else null.
	 */
	public Expression getValueExpression() {
		return expression;
	}

	public Cell getValue() {
		return value;
	}

	/**
	 * The column itself, whose table and expression a filter is built from.
	 */
	public ConstraintOperand getColumn() {
		return this;
	}

	/**
	 * True for a value; a column is read as it is.
	 */
	public boolean isComputed() {
		return !isColumn();
	}

	/**
	 * The table of a column.
	 */
	public SqlBuilder getSql() {
		return table;
	}

	/**
	 * The source whose rows the column's values come from: its table.
	 */
	public SqlBuilder getSource() {
		return table;
	}

	/**
	 * The name the query knows the column's table by: its alias, else its name.
	 */
	public String getTableName() {
		return table == null ? null : table.hasAlias() ? table.getAlias() : table.getTable();
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * The position of the column in the rows it is read from: the start of its table's columns
	 * there (see setIndex) plus its place among them.
	 */
	public int getPosition() {
		return offset + position;
	}

	/**
	 * Where the columns of the operand's table start in the rows it is read from.
	 */
	public void setIndex(int offset) {
		this.offset = offset;
	}

	public ColumnExpression getExpression() {
		return new ColumnExpression(this);
	}

	/**
	 * The field a lower bound constrains: the column itself.
	 */
	public ConstraintOperand forLowerBound() {
		return this;
	}

	public ConstraintOperand forUpperBound() {
		return this;
	}

	/**
	 * Orders two constants by value, NULL first.
	 */
	public int compareValue(ConstraintOperand other) {
		Object a = value == null ? null : value.getValue(), b = other.value == null ? null : other.value.getValue();
		return a == null || b == null ? (a == null ? (b == null ? 0 : -1) : 1) : ValueComparator.compareValues(a, b);
	}

	/**
	 * Orders two columns by table and name, without regard to case; 0 for the same column.
	 */
	public int compareContext(ConstraintOperand other) {
		int c = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(getTableName()), String.valueOf(other.getTableName()));
		return c != 0 ? c : String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(columnName), String.valueOf(other.columnName));
	}

	/**
	 * Columns are equal when they are the same column; values when they are the same object.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof ConstraintOperand && isColumn() && ((ConstraintOperand) o).isColumn()
				&& compareContext((ConstraintOperand) o) == 0;
	}

	@Override
	public int hashCode() {
		return isColumn() ? (String.valueOf(getTableName()) + "." + columnName).toUpperCase().hashCode() : System.identityHashCode(this);
	}

	/**
	 * The literal of a constant, null for a column or an expression not decomposed.
	 */
	AbstractQueryNode getConstantNode() {
		if (!isConstant())
			return null;
		Object v = value.getValue();
		if (v == null)
			return new Literal(LiteralType.NULL, "NULL");
		if (v instanceof Number && Double.isFinite(((Number) v).doubleValue()))
			return new Literal(LiteralType.NUMBER, ValueConverter.asString(v, null));
		if (v instanceof Boolean)
			return new Literal(LiteralType.BOOLEAN, v.toString().toUpperCase());
		return new Literal(LiteralType.STRING, ValueConverter.asString(v, null));
	}

	@Override
	public String toString() {
		return isColumn() ? getTableName() + "." + columnName : isConstant() ? String.valueOf(value.getValue()) : String.valueOf(expression);
	}
}
