package TelnoLin;

import java.util.ArrayList;

/**
 * A statement to be run by a source as a request of a type (1: a table's data).
 */
public class ExecutionRequest {
	private final Statement statement;
	private final int requestType;

	public ExecutionRequest(Statement statement, int requestType) {
		this.statement = statement;
		this.requestType = requestType;
	}

	/**
	 * The request as the provider chain takes it.
	 */
	public RequestInfo getRequestInfo() {
		return new RequestInfo(new ParsedQuery(statement.toString(), statement, new ArrayList<Parameter>()), requestType, null, null);
	}
}
