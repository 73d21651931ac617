package TelnoLin;

import java.util.List;

/**
 * Rows with their columns.
 */
public interface RowSet {

    ColumnInfo[] getColumns();

    List<Object[]> getRows();
}
