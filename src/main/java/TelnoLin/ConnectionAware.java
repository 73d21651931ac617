package TelnoLin;

/**
 * An operation set that wants the connection before the script engine is built.
 */
public interface ConnectionAware {

    void setConnection(Connection connection);
}
