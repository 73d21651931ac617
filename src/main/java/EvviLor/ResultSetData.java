package EvviLor;

import TelnoLin.ColumnInfo;
import TelnoLin.QueryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one JDBC result: the column descriptors and the rows of the engine's QueryResult,
 * or rows built here (metadata results), or an update count. Cursors (ResultSetBase) read it by position.
 */
public class ResultSetData {
	private final ResultColumn[] columns;
	private final List<Object[]> rows;
	private final int updateCount;
	private final QueryResult source;

	public ResultSetData(QueryResult result) {
		ColumnInfo[] cols = result.getColumns();
		columns = new ResultColumn[cols == null ? 0 : cols.length];
		for (int i = 0; i < columns.length; i++)
			columns[i] = new ResultColumn(cols[i]);
		rows = result.getRows() == null ? new ArrayList<>() : result.getRows();
		updateCount = columns.length == 0 ? result.getUpdateCount() : -1;
		source = result;
	}

	public ResultSetData(ResultColumn[] columns, List<Object[]> rows) {
		this.columns = columns;
		this.rows = rows;
		this.updateCount = -1;
		this.source = null;
	}

	public ResultColumn[] getColumns() {
		return columns;
	}

	/** True when the result has columns (a row result), false for an update count. */
	public boolean hasRows() {
		return columns.length > 0;
	}

	public int size() {
		return rows.size();
	}

	public Object[] row(int i) {
		return rows.get(i);
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void close() {
		if (source != null)
			source.close();
	}
}
