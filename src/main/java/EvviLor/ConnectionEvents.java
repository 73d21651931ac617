/*
 * Declares the operations a database connection object offers: listener registration, connect,
 * disconnect and login, option, attribute and parameter settings, error reporting, fetch size, row
 * and timeout limits, isolation, auto-commit and transaction control, table rename, access to the
 * current result and flushing. Twelve of the eighteen methods declare throws Exception;
 * setListener, disconnect, bindParameter, reportError, currentResult and flush do not.
 */
package EvviLor;

import TelnoLin.ParameterValue;

public interface ConnectionEvents 
{
	public void setListener(ConnectionListener listener);
	public void connect() throws Exception;
	public void disconnect();
	public void login(String user, String password, String database) throws Exception;
	public void changeOption(String key, String value) throws Exception;
	public void setAttribute(String key, Object value) throws Exception;
	public void setParameter(String name, String value, int scale) throws Exception;
	public void bindParameter(String name, ParameterValue value);
	public void reportError(int severity, String state, String message, String procedure);
	public void setIsolation(int isolation) throws Exception;
	public void setFetchSize(int fetchSize) throws Exception;
	public void setMaxRows(int maxRows) throws Exception;
	public void setQueryTimeout(int timeout) throws Exception;
	public void setAutoCommit(boolean autoCommit) throws Exception;
	public void setTransaction(Transaction tran) throws Exception;
	public void rename(String tableName, String tempName) throws Exception;
	public ResultSetInfo currentResult();
	public void flush();
}
