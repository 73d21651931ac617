package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * What a command gives back: rows with their columns, or an update count. Each row is aligned
 * with the columns and holds typed values (null for SQL NULL).
 */
public class QueryResult implements RowSet {

    private final ColumnInfo[] columns;
    private List<Object[]> rows;
    private final int updateCount;

    QueryResult(ColumnInfo[] columns, List<Object[]> rows, int updateCount) {
        this.columns = columns;
        this.rows = rows == null ? new ArrayList<Object[]>() : rows;
        this.updateCount = updateCount;
    }

    /**
     * Null for an update count.
     */
    public ColumnInfo[] getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    /**
     * -1 for a row result.
     */
    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Drops the rows.
     */
    public void close() {
        rows = new ArrayList<Object[]>();
    }
}
