package TelnoLin;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A parsed SQL text: the statement, its parameter markers in order, and for DDL and EXEC the
 * statement the provider executes. Each parse gets its own id.
 */
public class ParsedQuery {
	private static final AtomicLong IDS = new AtomicLong();

	private final String text;
	private final Statement statement;
	private final List<Parameter> parameters;
	private final BaseStatement executable;
	private final String id = Long.toString(IDS.incrementAndGet());

	public ParsedQuery(String text, Statement statement, List<Parameter> parameters, BaseStatement executable) {
		this.text = text;
		this.statement = statement;
		this.parameters = parameters;
		this.executable = executable;
	}

	public ParsedQuery(String text, Statement statement, List<Parameter> parameters) {
		this(text, statement, parameters, null);
	}

	public String getText() {
		return text;
	}

	public String getId() {
		return id;
	}

	public Statement getStatement() {
		return statement;
	}

	/**
	 * The `?` and `@name` markers in the order they appear.
	 */
	public List<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * The DDL or procedure statement, null for a query.
	 */
	public BaseStatement getExecutable() {
		return executable;
	}

	public CreateTableStatement getCreateTable() {
		return executable instanceof CreateTableStatement ? (CreateTableStatement) executable : null;
	}

	public DropTableCommand getDropTable() {
		return executable instanceof DropTableCommand ? (DropTableCommand) executable : null;
	}

	public AlterTableStatement getAlterTable() {
		return executable instanceof AlterTableStatement ? (AlterTableStatement) executable : null;
	}

	public Boolean isProcedureCall() {
		return statement.isProcedure();
	}

	/**
	 * The table (or procedure) the statement names, null when it names none.
	 */
	public String getTableName() {
		SqlBuilder table = statement.getTableSpec();
		return table == null ? null : table.getTable();
	}
}
