package TelnoLin;

/**
 * An index of rows on their join keys: rows are indexed, then the rows whose keys match a probing
 * row are read one by one after seekKey.
 */
public interface JoinIndex {

	void indexRow(Row row) throws Exception;

	void seekKey(Row row) throws Exception;

	/**
	 * The next indexed row matching the sought key, null after the last.
	 */
	Row nextMatch();

	void reset();

	/**
	 * The number of rows indexed.
	 */
	int getCount();
}
