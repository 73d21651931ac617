package TelnoLin;

import java.util.ArrayList;

/**
 * A row group of the read plan: its row count and the chunks of the projected columns, in column
 * order.
 */
public class RowGroupInfo {
	private final long rowCount;
	final ArrayList<ColumnChunk> columns;

	RowGroupInfo(long rowCount, ArrayList<ColumnChunk> columns) {
		this.rowCount = rowCount;
		this.columns = columns;
	}

	public long getRowCount() {
		return rowCount;
	}
}
