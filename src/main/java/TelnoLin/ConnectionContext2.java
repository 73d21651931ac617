package TelnoLin;

/**
 * A script run's "language.service": the records of the connection it runs for. "_connection"
 * holds the connection's properties.
 */
public class ConnectionContext2 {

    private final Connection connection;

    public ConnectionContext2(Connection connection) {
        this.connection = connection;
    }

    /**
     * A new record of the named kind; null for a name other than "_connection" or without a
     * connection.
     */
    public ColumnRecord getRecord(String name) {
        if (connection == null || !"_connection".equalsIgnoreCase(name))
            return null;
        ColumnRecord record = Records.newRecord();
        for (String property : connection.getPropertyNames())
            record.set(property, connection.getProperty(property));
        return record;
    }
}
