package TelnoLin;

import java.util.Hashtable;

/**
 * A request to the provider chain: the parsed query, the request type (1 a table's data, 4 a
 * stored procedure), the script parameters gathered for it and, when it differs from the query's,
 * the table name.
 */
public class RequestInfo {
	private final ParsedQuery query;
	private final int requestType;
	private Hashtable<String, Object> params;
	private final String tableName;

	public RequestInfo(ParsedQuery query, int requestType, Hashtable<String, Object> params, String tableName) {
		this.query = query;
		this.requestType = requestType;
		this.params = params;
		this.tableName = tableName;
	}

	public ParsedQuery getQuery() {
		return query;
	}

	public int getRequestType() {
		return requestType;
	}

	/**
	 * Same as getRequestType.
	 */
	public int getType() {
		return requestType;
	}

	/**
	 * The query's statement.
	 */
	public Statement getStatement() {
		return query == null ? null : query.getStatement();
	}

	public Hashtable<String, Object> getParams() {
		return params;
	}

	public void setParams(Hashtable<String, Object> params) {
		this.params = params;
	}

	public String getTableName() {
		return tableName != null || query == null ? tableName : query.getTableName();
	}
}
