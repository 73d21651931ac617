package TelnoLin;

/**
 * The OAuth 2.0 token request of a storage provider's sign-in (Azure AD; the Keycloak actions
 * extend it): the connection's OAuth settings fill the record's, then OAuthHelper.requestToken
 * runs the grant: OAuthGrantType (GrantType), else PASSWORD with User and Password, else CODE
 * (the desktop flow on CallbackURL). Commits the token as OAuthConfig.token gives it.
 */
class OAuthAuthorizeAction implements Command {

    private static final String[] SETTINGS = { "OAuthClientId", "OAuthClientSecret", "OAuthAccessTokenURL", "OAuthRefreshTokenURL",
            "OAuthAuthorizationURL", "CallbackURL", "Scope", "User", "Password", "OAuthRefreshToken", "OAuthVerifier", "OAuthJWTCert",
            "OAuthJWTCertType", "OAuthJWTCertPassword", "OAuthJWTIssuer", "OAuthJWTSubject", "Timeout", "ProxyServer", "ProxyPort" };

    @Override
    public void execute(ActionContext context) throws ActionException {
        ColumnRecord config = context.getRecord();
        Connection connection = (Connection) context.getObject("connection");
        for (String name : SETTINGS)
            StringUtils.putDefault(config, name, connection.getProperty(name));
        StringUtils.putDefault(config, "OAuthVersion", "2.0");
        StringUtils.putDefault(config, "GrantType", connection.getProperty("OAuthGrantType"));
        StringUtils.putDefault(config, "GrantType", StringUtils.isEmpty(config.get("User")) || StringUtils.isEmpty(config.get("Password")) ? "CODE" : "PASSWORD");
        prepare(config);
        OAuthHelper.prepareConfig(config);
        if (StringUtils.isEmpty(config.get("access_token_url")))
            throw new ParameterException("OAuthAccessTokenURL is required to sign in with AuthScheme " + connection.getProperty("AuthScheme") + ".");
        OAuthConfig.commit(context, OAuthConfig.token(context, OAuthParams.fromParams(config), config, OAuthHelper.skipsUserAuthorization(config) ? 0 : 1));
    }

    /**
     * The action's own settings, before they are read.
     */
    protected void prepare(ColumnRecord config) throws ActionException {
    }

    @Override
    public String getName() {
        return "OAuthAuthorize";
    }
}
