/*
 * Assumes a role with a web identity token. The token is the AWSWebIdentityToken setting, or else
 * the contents of the file that AWS_WEB_IDENTITY_TOKEN_FILE names. It is posted in an
 * AssumeRoleWithWebIdentity form through the request that prepareRequest set up.
 */
package TelnoLin;

/**
 * STS AssumeRoleWithWebIdentity: the temporary credentials of RoleARN for the OpenID Connect
 * token AWSWebIdentityToken (Keycloak's, or a service account's; else the environment's
 * AWS_ROLE_ARN and AWS_WEB_IDENTITY_TOKEN_FILE), an unsigned request.
 */
class Ec2CredentialsProvider extends RoleCredentialsProvider {

    @Override
    public void fetch(Connection conn, ColumnRecord settings) throws QueryException {
        prepareRequest(conn, settings);
        setRoleName("AssumeRoleWithWebIdentity");
        String token = settings.getValue("AWSWebIdentityToken");
        String tokenFile = System.getenv("AWS_WEB_IDENTITY_TOKEN_FILE");
        // The file is read only when the setting is empty, so a token given in the settings wins.
        // trim drops surrounding whitespace such as a final newline.
        if (StringUtils.isEmpty(token) && !StringUtils.isEmpty(tokenFile)) {
            try {
                token = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(tokenFile)), java.nio.charset.StandardCharsets.UTF_8).trim();
            } catch (java.io.IOException e) {
                throw ExceptionWrapper.wrap(e);
            }
        }
        if (StringUtils.isEmpty(token))
            throw CredentialException.createConfigError("AWSWebIdentityToken is required to assume a role with a web identity.");
        // RoleArn falls back to AWS_ROLE_ARN when the RoleARN setting is empty.
        sendRequest(httpRequest, "POST", StringUtils.toForm("Action", "AssumeRoleWithWebIdentity", "Version", "2011-06-15", "RoleArn",
                StringUtils.defaultIfEmpty(settings.getValue("RoleARN"), System.getenv("AWS_ROLE_ARN")), "RoleSessionName",
                getRoleSessionName(settings), "WebIdentityToken", token, "DurationSeconds", settings.getValue("Duration")), null, true);
    }
}
