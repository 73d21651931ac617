package TelnoLin;

/**
 * The column definitions of a result, in order.
 */
public class FieldList {

	private final FieldDefinition[] fields;

	public FieldList(FieldDefinition[] fields) {
		this.fields = fields;
	}

	/**
	 * The definitions of the columns, text in the session's character set.
	 */
	public static FieldList of(ColumnInfo[] columns, int charsetNumber) {
		FieldDefinition[] fields = new FieldDefinition[columns.length];
		for (int i = 0; i < fields.length; i++)
			fields[i] = FieldDefinition.of(columns[i], charsetNumber);
		return new FieldList(fields);
	}

	public int getCount() {
		return fields.length;
	}

	public FieldDefinition get(int index) {
		return fields[index];
	}
}
