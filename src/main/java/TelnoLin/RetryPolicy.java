package TelnoLin;

/**
 * How often and after how long a request that failed with a retryable error (see
 * ExceptionWrapper.getRetryable) is sent again: the connection's errormaxreqretries (3) times,
 * after errorretrywaittime milliseconds (1000), the settings the HTTP retry rules read.
 */
final class RetryPolicy {

    private RetryPolicy() {
    }

    static int getDelay(PropertySource source) {
        return StringUtils.parseInteger(source.getProperty("errorretrywaittime"), 1000);
    }

    static int getMaxRetries(PropertySource source) {
        return StringUtils.parseInteger(source.getProperty("errormaxreqretries"), 3);
    }
}
