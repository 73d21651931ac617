package TelnoLin;

/**
 * Where result messages are sent.
 */
public interface MessageSink {
}
