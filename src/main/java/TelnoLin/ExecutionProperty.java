package TelnoLin;

/**
 * How a prepared script runs: the longest it may take, in seconds (0: no limit).
 */
public class ExecutionProperty {

    public int timeout;

    public ExecutionProperty(int timeout) {
        this.timeout = timeout;
    }
}
