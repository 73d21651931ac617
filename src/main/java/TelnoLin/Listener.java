package TelnoLin;

/**
 * An observer a back-end connection may be given (AbstractConnection.setListener).
 */
public interface Listener {
}
