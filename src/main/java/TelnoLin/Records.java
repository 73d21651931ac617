package TelnoLin;

/**
 * ColumnRecordFactory under the name the data source uses.
 */
final class Records {

	private Records() {
	}

	static ColumnRecord newRecord() {
		return ColumnRecordFactory.create();
	}
}
