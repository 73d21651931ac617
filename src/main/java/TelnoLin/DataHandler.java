/*
 * Receives numbered messages, plain text, and blocks of bits tagged with a time counter.
 */
package TelnoLin;

public interface DataHandler {
    public void onMessage(int messageNumber, String messageText);
    public void onText(String text);
    public void onBlock(long timeCounter, int trailingIgnoredBits, int size, boolean[] buffer);
}
