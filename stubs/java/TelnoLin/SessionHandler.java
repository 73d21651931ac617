// Stand-in for the servlet-style web host that serves scripts over HTTP: its client-session keeper interface.
package TelnoLin;

/**
 * Keeps the sessions of a script host's clients.
 */
public interface SessionHandler {

    ProviderLogger getLogger();
}
