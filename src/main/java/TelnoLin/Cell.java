package TelnoLin;

/**
 * A value of the expression evaluator: the Java value of a row (as QueryResult rows hold them;
 * null for NULL) with its java.sql.Types code and scale.
 */
public interface Cell {

	Object getValue();

	int getType();

	int getScale();

	/**
	 * Orders this value against another one as the metadata's comparator orders values; NULL
	 * comes first.
	 */
	default int compare(Cell other, RowMetadata metadata) {
		Object a = getValue(), b = other == null ? null : other.getValue();
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		return metadata.getComparator().compareValues(a, b);
	}
}
