/*
 * Reads the IAM Roles Anywhere settings from a connection's properties once. fromConnection builds
 * the config and fails when any of the five certificate, key or ARN settings is empty.
 */
package TelnoLin;

/**
 * The settings of IAM Roles Anywhere (AwsIAMRolesAnywhere): the X.509 certificate AWSCertificate
 * and its PKCS#8 key AWSPrivateKey (PEM files or PEM text), AWSTrustAnchorARN, AWSProfileARN,
 * AWSRoleARN, AWSRegion and TemporaryTokenDuration (seconds, 3600).
 */
class RolesAnywhereConfig {

    final String certificate;
    final String privateKey;
    final String trustAnchorArn;
    final String profileArn;
    final String roleArn;
    final String region;
    final int durationSeconds;

    private RolesAnywhereConfig(Connection c) {
        certificate = c.getProperty("AWSCertificate");
        privateKey = c.getProperty("AWSPrivateKey");
        trustAnchorArn = c.getProperty("AWSTrustAnchorARN");
        profileArn = c.getProperty("AWSProfileARN");
        roleArn = c.getProperty("AWSRoleARN");
        // Only region and duration have defaults. An empty AWSRegion becomes us-east-1 before
        // RegionUtils.toRegionCode converts it.
        region = RegionUtils.toRegionCode(StringUtils.defaultIfEmpty(c.getProperty("AWSRegion"), "us-east-1"));
        // An empty TemporaryTokenDuration gives 3600 seconds.
        durationSeconds = StringUtils.parseInteger(c.getProperty("TemporaryTokenDuration"), 3600);
    }

    static RolesAnywhereConfig fromConnection(Connection connection) throws ActionException {
        RolesAnywhereConfig config = new RolesAnywhereConfig(connection);
        // Each pair holds a property name and the value read for it. The first empty value in this
        // order stops the check. For example, an empty AWSRoleARN fails with "AWSRoleARN is
        // required with AuthScheme AwsIAMRolesAnywhere."
        for (String[] required : new String[][] { { "AWSCertificate", config.certificate }, { "AWSPrivateKey", config.privateKey },
                { "AWSTrustAnchorARN", config.trustAnchorArn }, { "AWSProfileARN", config.profileArn }, { "AWSRoleARN", config.roleArn } })
            if (StringUtils.isEmpty(required[1]))
                throw CredentialException.createConfigError(required[0] + " is required with AuthScheme AwsIAMRolesAnywhere.");
        return config;
    }
}
