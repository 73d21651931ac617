/*
 * Holds the five strings of one temporary credential set as given, and derives from the expiration
 * text how long remains.
 */
package TelnoLin;

/**
 * Temporary AWS credentials of a role: keys, session token and expiration time.
 */
class TemporaryCredentialSet {

    private final String roleArn;
    private final String accessKeyId;
    private final String secretAccessKey;
    private final String sessionToken;
    private final String expiration;

    TemporaryCredentialSet(String roleArn, String accessKeyId, String secretAccessKey, String sessionToken, String expiration) {
        this.roleArn = roleArn;
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.expiration = expiration;
    }

    public String getRoleArn() {
        return roleArn;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getExpiration() {
        return expiration;
    }

    /**
     * The seconds left until the expiration; null when it is not a time.
     */
    public String getExpiresIn() {
        try {
            // Subtracts the current epoch value from that of the parsed expiration and returns the
            // difference as text, so an expiration already passed gives a negative number; the
            // pattern expects a zone offset after the seconds.
            return String.valueOf(DateTimeValue.parse(expiration, "yyyy-MM-dd'T'HH:mm:ssZ").epoch() - DateTimeValue.now().epoch());
        } catch (QueryException | RuntimeException e) {
            // Any parse failure, checked or runtime, ends here, so callers get null rather than an
            // exception and must allow for it.
            return null;
        }
    }
}
