package TelnoLin;

import java.util.List;
import java.util.Vector;

/**
 * Writes the rows of a session's temporary table from a position that starts at its first row:
 * advance moves past a row, writeRow puts a row there (replacing the one there, else adding it) and
 * moves on.
 */
public class ResultWriter2 {
    private final ColumnInfo[] columns;
    private final List<ColumnRecord> rows;
    private int position;

    ResultWriter2(ColumnInfo[] columns, List<ColumnRecord> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public void advance() {
        position++;
    }

    /**
     * values: one per column of the table, in order.
     */
    public void writeRow(Vector values) {
        ColumnRecord row = Records.newRecord();
        for (int i = 0; i < columns.length && i < values.size(); i++)
            row.set(columns[i].getName(), values.get(i) == null ? null : values.get(i).toString());
        if (position < rows.size())
            rows.set(position, row);
        else
            rows.add(row);
        position++;
    }
}
