/*
 * Declares seven void callback methods through which an implementer receives named string values,
 * indexes, byte arrays and text; nothing here fixes the order of the calls.
 */
package TelnoLin;

public interface ValueHandler {
	void onPair(String columnName, String rawColumnValue,
			boolean[] isCompound);

	void onIndexed(int index, String columnName);

	void onBytes(String columnName, byte[] value);

	void onQuad(String columnName, String path, String filename,
			String id);

	void onQuadBytes(String mimeType, String source,
			String fileName, byte[] value);

	void onRecord(byte[] value, String mimeType, String source,
			String title, boolean[] mustBeRemoved);

	void onText(String str);
}
