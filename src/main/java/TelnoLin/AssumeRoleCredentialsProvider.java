package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * STS AssumeRole: the temporary credentials of RoleARN, asked for with the settings' keys
 * (AccessKey, SecretKey, SecurityToken), for Duration seconds, with AwsExternalId and the MFA
 * device MfaSerial and code MfaToken when they are set.
 */
class AssumeRoleCredentialsProvider extends RoleCredentialsProvider {

    @Override
    public void fetch(Connection conn, ColumnRecord settings) throws QueryException {
        prepareRequest(conn, settings);
        setRoleName("AssumeRole");
        signWithKeys(httpRequest, settings);
        sendRequest(httpRequest, "POST", StringUtils.toForm("Action", "AssumeRole", "Version", "2011-06-15", "RoleArn", settings.getValue("RoleARN"),
                "RoleSessionName", getRoleSessionName(settings), "DurationSeconds", settings.getValue("Duration"), "ExternalId",
                settings.getValue("AwsExternalId"), "SerialNumber", settings.getValue("MfaSerial"), "TokenCode", settings.getValue("MfaToken")),
                securityToken(settings), true);
    }

    /**
     * Makes the request signed with the settings' keys.
     */
    static void signWithKeys(HttpRequestSettings request, ColumnRecord settings) {
        request.setAuthScheme(SignConstants.SCHEME);
        request.setUserName(settings.getValue("AccessKey"));
        request.setPassword(settings.getValue("SecretKey"));
    }

    /**
     * The header of the settings' session token, when their keys are temporary.
     */
    static ArrayList<String> securityToken(ColumnRecord settings) {
        return new ArrayList<>(Arrays.asList("X-Amz-Security-Token", StringUtils.defaultIfEmpty(settings.getValue("SecurityToken"), "")));
    }

    /**
     * The credentials as the connection keeps them: "_accesskey=...;_secretkey=...;_sessiontoken=...;_expires=...".
     */
    public String getCredentialsToken() {
        return "_accesskey=" + accessKeyId + ";_secretkey=" + secretAccessKey + ";_sessiontoken=" + sessionToken + ";_expires=" + expiration;
    }
}
