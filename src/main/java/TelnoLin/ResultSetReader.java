package TelnoLin;

import java.util.List;

/**
 * A cursor over rows of text values: next moves to the next row, getValue gives a column's value
 * in the asked java.sql.Types type.
 */
class ResultSetReader {
    private final ColumnInfo[] columns;
    private List<ColumnRecord> rows;
    private int position = -1;

    ResultSetReader(ColumnInfo[] columns, List<ColumnRecord> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public boolean next() {
        return rows != null && ++position < rows.size();
    }

    public Object getValue(int index, int sqlType) {
        String text = rows.get(position).get(columns[index].getColumnName());
        return new ColumnInfo(columns[index].getColumnName(), sqlType, columns[index].getLength()).toValue(text);
    }

    public void close() {
        rows = null;
    }
}
