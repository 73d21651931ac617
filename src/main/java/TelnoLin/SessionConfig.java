package TelnoLin;

/**
 * The configuration a session was built from.
 */
public interface SessionConfig {
}
