package TelnoLin;

/**
 * A query component that also supplies results. prepare builds a PreparedQuery, and setStatement
 * installs one.
 */
interface ExecutableStatement extends QueryComponent, ResultSource {

	public PreparedQuery prepare(String query) throws Exception;

	public void setStatement(PreparedQuery statement);

	/**
	 * Indicates if the query has more rows that can be fetched.
	 * @return True if there are more rows to be fetched; otherwise false.
	 */
	public boolean hasMore() throws Exception;

	/**
	 * Gets the cursor state.
	 * @return Information from a cursor required for successful update.
	 */
	public CursorInfo getCursor();
}
