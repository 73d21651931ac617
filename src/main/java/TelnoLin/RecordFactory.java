package TelnoLin;

/**
 * ColumnRecordFactory under the name the scripted provider uses.
 */
final class RecordFactory {

	private RecordFactory() {
	}

	static ColumnRecord create() {
		return ColumnRecordFactory.create();
	}
}
