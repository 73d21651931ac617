package TelnoLin;

import java.util.List;

/**
 * What expressions are resolved and evaluated against: the queried table's columns (none for
 * SELECT without FROM), the current row, aligned with those columns, and the rows of the current
 * group while aggregates are computed.
 */
public class EvalContext implements ColumnSource, TermDecomposer {
	private static final NameMatcher NAMES = new NameMatcher();
	private final List<SqlBuilder> tables;
	private final int[] starts;
	private final EvalContext outer;
	private SubqueryExpression owner;
	private SqlEngine engine;
	private java.util.Map<String, List<Object[]>> fetched;
	private final ColumnInfo[] columns;
	private final ValueComparator comparator = new ValueComparator();
	private Object[] row;
	private List<Object[]> group;
	private Connection connection;
	private EvviLor.FunctionRegistry functions;
	private RowMetadata metadata;
	private final EvaluatorSettings settings = new EvaluatorSettings();

	public EvalContext(SqlBuilder table, ColumnInfo[] columns) {
		this(table == null ? java.util.Collections.<SqlBuilder>emptyList() : java.util.Collections.singletonList(table),
				new int[] { 0, columns.length }, columns, null);
	}

	/**
	 * The context of a query over tables whose columns stand in columns from starts[i] (table i)
	 * to starts[i + 1]; for a subquery, the columns of the outer context follow, and each row
	 * holds the outer row's values there.
	 */
	public EvalContext(List<SqlBuilder> tables, int[] starts, ColumnInfo[] columns, EvalContext outer) {
		this.tables = tables;
		this.starts = starts;
		this.columns = columns;
		this.outer = outer;
		this.row = new Object[columns.length];
	}

	/**
	 * The column called name (without regard to case) of the table that qualifier names (its
	 * alias, else its name), or of any table but of one only; else the outer query's column.
	 */
	public ColumnInfo findColumn(String qualifier, String name) throws ActionException {
		if (tables.isEmpty() && outer == null)
			throw SqlParser.error("The column [{0}] can't be used without a table.", name);
		ColumnInfo found = null;
		for (int t = 0; t < tables.size(); t++)
			if (qualifier == null || names(tables.get(t), qualifier))
				for (int i = starts[t]; i < starts[t + 1]; i++)
					if (name.equalsIgnoreCase(columns[i].getColumnName())) {
						if (found != null)
							throw SqlParser.error("The column [{0}] is ambiguous: more than one table has it.", name);
						found = columns[i];
						break;
					}
		if (found == null && outer != null)
			try {
				found = outer.findColumn(qualifier, name);
				if (owner != null)
					owner.setCorrelated();
			} catch (ActionException e) {
				// not the outer query's either: reported for this one
			}
		if (found == null) {
			List<String> names = new java.util.ArrayList<String>();
			for (SqlBuilder t : tables)
				names.add(t.getTable());
			throw SqlParser.error("The column [{0}] does not exist in the table [{1}].",
					qualifier == null ? name : qualifier + "." + name, String.join("], [", names));
		}
		return found;
	}

	/**
	 * Whether the qualifier of a column names the table: its alias, else its name.
	 */
	public static boolean names(SqlBuilder table, String qualifier) {
		return NAMES.matches(NameRef.of(null, qualifier, null),
				NameRef.of(table.getSchema(), table.getTable(), table.hasAlias() ? table.getAlias() : table.getTable()));
	}

	public List<SqlBuilder> getTables() {
		return tables;
	}

	/**
	 * Where the columns of the query's table i start among the columns; i = the number of tables
	 * gives the end of the last.
	 */
	public int getStart(int i) {
		return starts[i];
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	/**
	 * The engine the query runs on, which runs its subqueries, and the rows the statement's
	 * queries read, by data request; a subquery's context shares those of its outer context.
	 */
	public void setEngine(SqlEngine engine, java.util.Map<String, List<Object[]>> fetched) {
		this.engine = engine;
		this.fetched = fetched;
	}

	/**
	 * The subquery whose query this context runs, which names the outer query's columns when it
	 * finds them there.
	 */
	public void setOwner(SubqueryExpression owner) {
		this.owner = owner;
	}

	public SqlEngine getEngine() {
		return outer != null ? outer.getEngine() : engine;
	}

	public java.util.Map<String, List<Object[]>> getFetched() {
		return outer != null ? outer.getFetched() : fetched;
	}

	/**
	 * The constant that the operand's expression, which reads no column, gives; null when it
	 * can't be computed.
	 */
	public ConstraintOperand decompose(ConstraintOperand operand) {
		Expression e = operand.getValueExpression();
		try {
			return ConstraintOperand.constant(e.evaluate(this), e.getSqlType());
		} catch (ActionException x) {
			return null;
		}
	}

	public int indexOf(ColumnInfo column) {
		for (int i = 0; i < columns.length; i++)
			if (columns[i] == column)
				return i;
		return -1;
	}

	public Object[] getRow() {
		return row;
	}

	public void setRow(Object[] row) {
		this.row = row;
	}

	public List<Object[]> getGroup() {
		return group;
	}

	public void setGroup(List<Object[]> group) {
		this.group = group;
	}

	public ValueComparator getComparator() {
		return comparator;
	}

	/**
	 * Sets the connection the query runs on and the functions its calls resolve to.
	 */
	public void setFunctions(Connection connection, EvviLor.FunctionRegistry functions) {
		this.connection = connection;
		this.functions = functions;
	}

	/**
	 * The functions calls resolve to: those set, else the engine's for the connection.
	 */
	public EvviLor.FunctionRegistry getFunctions() {
		if (functions == null) {
			functions = new EvviLor.FunctionRegistry(new EngineContext(connection));
			functions.init();
		}
		return functions;
	}

	/**
	 * The connection the query runs on, null when none was set.
	 */
	public PropertySource getSource() {
		return connection;
	}

	public EvaluatorSettings getSettings() {
		return settings;
	}

	/**
	 * The metadata of the rows: the table's columns and the comparator.
	 */
	public RowMetadata getRowMetadata() {
		if (metadata == null)
			metadata = new RowMetadata(columns, comparator, false);
		return metadata;
	}
}
