package TelnoLin;

/**
 * The base of event listeners.
 */
public interface BaseListener {
}
