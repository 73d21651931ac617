package TelnoLin;

/**
 * A source of named connection properties, looked up without regard to case. The engine
 * connection is the one the program creates.
 */
public interface PropertySource {

    /**
     * Returns the property's value, or null when it is not set.
     */
    String getProperty(String name);

    /**
     * Same as getProperty.
     */
    String get(String name);

    EngineLogger getLogger();

    /**
     * The columns of a table of the connection.
     */
    ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    /**
     * What runs the requests of the connection through its provider chain.
     */
    DataProvider getDataProvider();
}
