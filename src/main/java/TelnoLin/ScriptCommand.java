package TelnoLin;

/**
 * A command run under a connection; its statement is the query's DDL or procedure statement.
 */
public class ScriptCommand extends CommandContext {
	private final Connection connection;

	public ScriptCommand(Connection connection, RequestInfo info) {
		super(info);
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public BaseStatement getStatement() {
		ParsedQuery q = getRequestInfo().getQuery();
		return q == null ? null : q.getExecutable();
	}

	/**
	 * Releases the script parameters gathered for the request.
	 */
	public void close() {
		getRequestInfo().setParams(null);
	}
}
