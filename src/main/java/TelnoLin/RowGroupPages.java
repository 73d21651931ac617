package TelnoLin;

import java.util.ArrayList;

/**
 * The pages of one row group as read from the file: for each projected column the bytes of its
 * chunk (dictionary and data pages, still compressed) and its metadata.
 */
public class RowGroupPages {
	private final long rowCount;
	final ArrayList<byte[]> chunks;
	final ArrayList<ColumnMetaData> columns;
	final ReaderConfig config;

	RowGroupPages(long rowCount, ArrayList<byte[]> chunks, ArrayList<ColumnMetaData> columns, ReaderConfig config) {
		this.rowCount = rowCount;
		this.chunks = chunks;
		this.columns = columns;
		this.config = config;
	}

	public long getRowCount() {
		return rowCount;
	}
}
