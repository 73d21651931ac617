package TelnoLin;

/**
 * A destination reached through another JDBC driver: its name, and the options of its connection
 * from the properties Server, User, Password and Database.
 */
public abstract class JdbcAdapter {
    protected final PropertySource props;

    public JdbcAdapter(PropertySource props) {
        this.props = props;
    }

    public WriterOptions getConnectionProperties() {
        WriterOptions options = new WriterOptions();
        options.hostName = props.getProperty("Server");
        options.userName = props.getProperty("User");
        options.password = props.getProperty("Password");
        options.databaseName = props.getProperty("Database");
        return options;
    }

    public abstract String getProviderName();
}
