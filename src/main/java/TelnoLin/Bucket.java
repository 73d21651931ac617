package TelnoLin;

/**
 * A hash bucket of a join index: its cells are the key, and it holds the rows of that key, read
 * in order by next() after rewind().
 */
public interface Bucket extends Row {

	void rewind();

	/**
	 * The next row, null after the last.
	 */
	Row next();

	void addRow(Row row);

	void clear();
}
