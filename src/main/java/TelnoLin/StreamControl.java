package TelnoLin;

/**
 * Turns the reading of a stream on and off.
 */
interface StreamControl {
    void setReading(boolean reading);
}
