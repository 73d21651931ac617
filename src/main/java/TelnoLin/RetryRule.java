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

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getWaitTime() {
        return waitTime;
    }

    /**
     * Whether an error answer read as doc holds the rule's value at its path: contained in it
     * (match CONTAINS), else equal to it, ignoring case.
     */
    public boolean matches(XPathDocument doc) {
        if (path == null || !doc.hasPath(path))
            return false;
        doc.consume(path);
        String text = StringUtils.defaultIfEmpty(doc.stringValue(), "").toLowerCase();
        String expected = StringUtils.defaultIfEmpty(value, "").toLowerCase();
        return "CONTAINS".equalsIgnoreCase(match) ? text.contains(expected) : text.equals(expected);
    }
}
