package TelnoLin;

import java.util.List;

/**
 * What the connection's last INSERT, UPDATE or DELETE did, for sys_identity: the table, the
 * statement, a number that tells the batches of the connection apart, and the items the data
 * script gave for the rows (each with the row's key, Success and, on failure, ErrorMessage and
 * ErrorStatusCode).
 */
class BatchResult {
    private final SqlBuilder table;
    private final Statement statement;
    private final String batchId;
    private final List<ColumnRecord> rows;

    BatchResult(SqlBuilder table, Statement statement, String batchId, List<ColumnRecord> rows) {
        this.table = table;
        this.statement = statement;
        this.batchId = batchId;
        this.rows = rows;
    }

    public SqlBuilder getTable() {
        return table;
    }

    public Statement getStatement() {
        return statement;
    }

    public String getBatchId() {
        return batchId;
    }

    public List<ColumnRecord> getRows() {
        return rows;
    }
}
