package TelnoLin;

/**
 * Creates and copies ColumnRecords.
 */
public final class ColumnRecordFactory {

	private ColumnRecordFactory() {
	}

	public static ColumnRecord create() {
		return new ColumnRecord();
	}

	/**
	 * A new record with every value of the given one (an empty record for null).
	 */
	public static ColumnRecord copy(ColumnRecord source) {
		ColumnRecord copy = new ColumnRecord();
		StringUtils.mergeInto(source, copy, true);
		return copy;
	}
}
