package TelnoLin;

/**
 * The temporary credentials an IAM Roles Anywhere session gives.
 */
class RolesAnywhereCredentials {

    private final String roleArn;
    private final String accessKeyId;
    private final String secretAccessKey;
    private final String sessionToken;
    private final String expiration;

    RolesAnywhereCredentials(String roleArn, String accessKeyId, String secretAccessKey, String sessionToken, String expiration) {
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
}
