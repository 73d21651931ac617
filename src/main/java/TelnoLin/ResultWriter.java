/*
 * Sink for result pieces: table info, headers, errors, statuses, warnings, commands, messages,
 * key/value pairs, flags, records, named values, detailed errors, acknowledgements and blobs.
 * Every method returns void, so callers get no delivery result back from this interface.
 */
package TelnoLin;

public interface ResultWriter extends MessageSink {
	public void sendTableInfo(String table, String schema, String[] kstrs, String[] vstrs);
	public void sendHeaders(String[] kstrs, String[] vstrs);
	public void sendError(int code, String text);
	public void sendStatus(String table, int id, String text);
	public void sendWarning(int id, String text);
	public void sendCommand(int column);
	public void sendMessage(int metadataId, String text);
	public void sendKeyValue(String keyName, String value);
	public void sendFlags(String title, boolean[] flags);
	public void sendRecord(String table, String key, String value, String expr, String conj, boolean isLiteral);
    public void sendNamedValue(String table, int key, String value);
    public void sendDetailedError(int metadataId, String text, String detail);
	public void sendAck(int column);
	public void sendBlob(int key, long fd, int offset, byte[] bytes);
}
