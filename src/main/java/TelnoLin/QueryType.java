package TelnoLin;

/**
 * The kinds of statements.
 */
public enum QueryType {
	SELECT, INSERT, UPDATE, DELETE, UPSERT, CREATE_TABLE, DROP_TABLE, ALTER_TABLE, EXEC, DROP_CONSTRAINT, CHECKCACHE
}
