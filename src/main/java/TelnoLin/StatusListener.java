package TelnoLin;

/**
 * Told when a job's state changes (3: finished).
 */
public interface StatusListener {

    void onStatusChanged(int state);
}
