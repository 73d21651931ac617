/*
 * Adapts a Connection to the PropertySet interface. Reads and writes go straight to the connection
 * and nothing is held here, so a value set through this view is what the connection returns on the
 * next read.
 */
package TelnoLin;

/**
 * The properties of a connection as a PropertySet; set values go into the connection.
 */
class ConnectionProperties implements PropertySet {

    private final Connection connection;

    ConnectionProperties(Connection connection) {
        this.connection = connection;
    }

    @Override
    public String getProperty(String name) {
        return connection.getProperty(name);
    }

    @Override
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        // How the raw string is parsed, and when defaultValue applies, is left to
        // StringUtils.parseBoolean.
        return StringUtils.parseBoolean(getProperty(name), defaultValue);
    }

    @Override
    public void setProperty(String name, String value) {
        connection.put(name, value);
    }

    @Override
    public PropertySource getConfig() {
        return connection;
    }
}
