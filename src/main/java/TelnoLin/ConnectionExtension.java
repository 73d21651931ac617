package TelnoLin;

/**
 * Gives a session its engine connection as "connection" when nothing else was set under that
 * name.
 */
public class ConnectionExtension implements SessionExtension {

    private final Connection connection;

    public ConnectionExtension(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void apply(ScriptContext session) {
        if (session.getVariable("connection") == null)
            session.setVariable("connection", connection);
    }
}
