package TelnoLin;

/**
 * The Azure AD token of the AWS sign-in with AuthScheme AzureAD.
 */
final class OAuthHelper2 {

    private OAuthHelper2() {
    }

    /**
     * Puts the token into result as OAuthAccessToken: the connection's (the provider's sign-in got
     * it), else one OAuthAuthorizeAction gets now with the connection's OAuth settings, clientId
     * and clientSecret (when given) over OAuthClientId and OAuthClientSecret.
     */
    static void applyEmbeddedOAuth(PropertySet props, ColumnRecord result, String clientId, String clientSecret) throws ActionException {
        String token = props.getProperty("OAuthAccessToken");
        if (StringUtils.isEmpty(token)) {
            ActionContext context = new ActionContextBuilder().build();
            context.set("connection", props.getConfig());
            ColumnRecord request = Records.newRecord();
            request.set("OAuthClientId", clientId);
            request.set("OAuthClientSecret", clientSecret);
            ColumnRecord[] answer = new ColumnRecord[1];
            context.execute(new OAuthAuthorizeAction(), request, item -> answer[0] = item);
            token = answer[0] == null ? null : answer[0].get("OAuthAccessToken");
        }
        result.set("OAuthAccessToken", token);
    }
}
