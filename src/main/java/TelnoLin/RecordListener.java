package TelnoLin;

/**
 * Told about each record read from a document, with its position in the document tree.
 */
interface RecordListener {
	void onRecord(int recordNumber, String id, int uniqueKey, String xPath, String name,
		String parentID, String grandParentID, int tableName, int sequence, int depth);
}
