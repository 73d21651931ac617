package TelnoLin;

import java.util.List;

/**
 * An open result over a session's temporary table: its columns and its rows as they were when it
 * was opened (Session.openResult). As what Session.getExecutor gives, it reads such a result.
 */
class ResultHandle {
    private final ColumnInfo[] columns;
    private List<ColumnRecord> rows;

    ResultHandle(ColumnInfo[] columns, List<ColumnRecord> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * A reader over the rows of result, at most maxRows of them (0 for all); a temporary table
     * takes no parameters.
     */
    public ResultSetReader execute(ResultHandle result, Object parameters, int maxRows) throws ActionException {
        if (result.rows == null)
            throw new ActionException("rsb:closed", "The result is closed.");
        List<ColumnRecord> rows = maxRows > 0 && maxRows < result.rows.size() ? result.rows.subList(0, maxRows) : result.rows;
        return new ResultSetReader(result.columns, rows);
    }

    public void close() {
        rows = null;
    }
}
