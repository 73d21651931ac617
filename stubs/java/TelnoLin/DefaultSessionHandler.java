// Stand-in for the servlet-style web host that serves scripts over HTTP: its default client-session keeper.
package TelnoLin;

/**
 * The script host's session handler: sessions under an optional parent handler, logging through
 * the host's logger.
 */
public class DefaultSessionHandler implements SessionHandler {

    private final SessionHandler parent;
    private final ProviderLogger logger;

    public DefaultSessionHandler(SessionHandler parent, ProviderLogger logger) {
        this.parent = parent;
        this.logger = logger;
    }

    @Override
    public ProviderLogger getLogger() {
        return logger != null || parent == null ? logger : parent.getLogger();
    }
}
