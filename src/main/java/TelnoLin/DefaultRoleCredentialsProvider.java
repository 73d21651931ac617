package TelnoLin;

/**
 * STS GetSessionToken: temporary credentials of the settings' own keys (for Duration seconds),
 * with the MFA device MfaSerial and code MfaToken when they are set.
 */
class DefaultRoleCredentialsProvider extends RoleCredentialsProvider {

    @Override
    public void fetch(Connection conn, ColumnRecord settings) throws QueryException {
        prepareRequest(conn, settings);
        setRoleName("GetSessionToken");
        AssumeRoleCredentialsProvider.signWithKeys(httpRequest, settings);
        sendRequest(httpRequest, "POST", StringUtils.toForm("Action", "GetSessionToken", "Version", "2011-06-15", "DurationSeconds",
                settings.getValue("Duration"), "SerialNumber", settings.getValue("MfaSerial"), "TokenCode", settings.getValue("MfaToken")),
                AssumeRoleCredentialsProvider.securityToken(settings), true);
    }
}
