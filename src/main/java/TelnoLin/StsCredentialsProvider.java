package TelnoLin;

/**
 * STS AssumeRoleWithSAML: the temporary credentials of RoleARN for the identity provider's SAML
 * assertion (SamlAssertion) and its PrincipalARN, an unsigned request.
 */
class StsCredentialsProvider extends RoleCredentialsProvider {

    @Override
    public void fetch(Connection conn, ColumnRecord settings) throws QueryException {
        prepareRequest(conn, settings);
        setRoleName("AssumeRoleWithSAML");
        sendRequest(httpRequest, "POST", StringUtils.toForm("Action", "AssumeRoleWithSAML", "Version", "2011-06-15", "RoleArn",
                settings.getValue("RoleARN"), "PrincipalArn", settings.getValue("PrincipalARN"), "SAMLAssertion", settings.getValue("SamlAssertion"),
                "DurationSeconds", settings.getValue("Duration")), null, true);
    }
}
