package TelnoLin;

/**
 * Turns a typed value into the text the data-model writers put into JSON.
 */
public interface ValueFormatter {

    String format(Object value);
}
