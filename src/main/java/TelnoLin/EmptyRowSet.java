/*
 * A row set with no columns and no rows that keeps only its type.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A row set without columns or rows.
 */
public class EmptyRowSet implements RowSet {

    private final RowSetType type;

    public EmptyRowSet(RowSetType type) {
        this.type = type;
    }

    public RowSetType getType() {
        return type;
    }

    @Override
    public ColumnInfo[] getColumns() {
        // Each call returns a new empty array, and getRows a new empty list, so nothing is shared
        // between callers.
        return new ColumnInfo[0];
    }

    @Override
    public List<Object[]> getRows() {
        return new ArrayList<Object[]>();
    }
}
