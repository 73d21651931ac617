package TelnoLin;

/**
 * The temporary credentials an IAM Roles Anywhere session gives.
 */
class RolesAnywhereCredentials extends TemporaryCredentialSet {

    RolesAnywhereCredentials(String roleArn, String accessKeyId, String secretAccessKey, String sessionToken, String expiration) {
        super(roleArn, accessKeyId, secretAccessKey, sessionToken, expiration);
    }
}
