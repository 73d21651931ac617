package TelnoLin;

/**
 * A query that a system table answers: the connection it runs on and its SELECT.
 */
class QueryContext {
    private final Connection connection;
    private final SelectNode statement;

    QueryContext(Connection connection, SelectNode statement) {
        this.connection = connection;
        this.statement = statement;
    }

    public Connection getConnection() {
        return connection;
    }

    public SelectNode getStatement() {
        return statement;
    }
}
