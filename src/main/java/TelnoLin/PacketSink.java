/*
 * Receiver for output that carries numbered error texts and labelled byte blocks.
 */
package TelnoLin;

public interface PacketSink {

    void writeError(int errorId, String text);

    void writeBytes(String label, byte[] bytes);

}
