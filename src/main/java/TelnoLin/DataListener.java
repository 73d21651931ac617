package TelnoLin;

/**
 * Receives the data a channel reads.
 */
interface DataListener {
    void receive(byte[] data);
}
