/*
 * Counts onRecord callbacks and ignores every argument; getCount returns the total since
 * construction.
 */
package TelnoLin;

class CountingRecordListener implements RecordListener {
	private int count = 0;

	public CountingRecordListener() {
	}

	@Override
	public void onRecord(int recordNumber, String id, int uniqueKey, String xPath, String name,
		String parentID, String grandParentID, int tableName, int sequence, int depth) {
		count++;
	}

	public int getCount() {
		return count;
	}
}
