package TelnoLin;

/**
 * Keeps the sessions of a script host's clients.
 */
public interface SessionHandler {

    ProviderLogger getLogger();
}
