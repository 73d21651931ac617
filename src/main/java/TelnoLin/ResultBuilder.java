package TelnoLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Builds a QueryResult for a connection: either columns with rows, or an update count.
 */
public class ResultBuilder {

    private ColumnInfo[] columns;
    private List<Object[]> rows;
    private int updateCount = -1;

    /**
     * The connection and the command the result is for; the result doesn't keep them.
     */
    public ResultBuilder(Connection connection, Object source) {
    }

    /**
     * Rows are Object[] or Lists of values, in column order.
     */
    public ResultBuilder setColumns(ColumnInfo[] columns, Vector rows) {
        this.columns = columns;
        this.rows = new ArrayList<Object[]>();
        if (rows != null)
            for (Object row : rows)
                this.rows.add(row instanceof List ? ((List) row).toArray() : (Object[]) row);
        this.updateCount = -1;
        return this;
    }

    public ResultBuilder setRows(ColumnInfo[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
        this.updateCount = -1;
        return this;
    }

    public ResultBuilder setUpdateCount(int count) {
        this.columns = null;
        this.rows = null;
        this.updateCount = count;
        return this;
    }

    public QueryResult build() {
        return new QueryResult(columns, rows, updateCount);
    }
}
