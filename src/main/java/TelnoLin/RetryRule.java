package TelnoLin;

/**
 * When an HTTP request is tried again: an error answer whose value at path matches value (by the
 * match mode), at most maxRetries times, waitTime apart; -1 means the request's defaults.
 */
public class RetryRule {

    private String path;
    private String value;
    private String match;
    private int maxRetries = -1;
    private int waitTime = -1;

    public void setPath(String path) {
        this.path = path;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
