package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The columns of a table or result in order, found by name without regard to case.
 */
public class ColumnList extends ArrayList<ColumnInfo> {

    public ColumnList() {
    }

    public ColumnList(ColumnInfo[] columns) {
        if (columns != null)
            addAll(Arrays.asList(columns));
    }

    public int count() {
        return size();
    }

    /**
     * The position of the column called name (in the given table, when one is given), or -1.
     */
    public int indexOf(String name, String table) {
        for (int i = 0; i < size(); i++) {
            ColumnInfo c = get(i);
            if (c.getColumnName() != null && c.getColumnName().equalsIgnoreCase(name)
                    && (table == null || table.equalsIgnoreCase(c.getTable())))
                return i;
        }
        return -1;
    }

    public boolean contains(String name) {
        return indexOf(name, null) >= 0;
    }

    /**
     * The column called name, or null.
     */
    public ColumnInfo get(String name) {
        int i = indexOf(name, null);
        return i < 0 ? null : get(i);
    }
}
