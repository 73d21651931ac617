package TelnoLin;

/**
 * The OAuth 2.0 client of a provider's sign-in (AzureOAuthConfig is the Azure AD one): its
 * settings from the record and the connection (initFromSettings), the parameters it puts into the
 * record for OAuthHelper (prepareRequest) and its checks (validateCredentials). startAuthorization
 * commits the URL where the user authorizes the application, or, for the grants with no user step
 * (CLIENT, PASSWORD, SAML_1, REFRESH, a JWT certificate), the token; requestToken gets the token
 * (CODE: the OAuthVerifier's, else the code the desktop flow catches on the callback URL).
 */
public class OAuthConfig {

    protected String oauthVersion = "2.0";

    protected String grantType;

    protected String accessToken;

    protected String clientId;

    protected String clientSecret;

    protected String authorizationUrl;

    protected String tokenUrl;

    protected String refreshTokenUrl;

    /**
     * Read instead of the connection's properties when set.
     */
    protected PropertySet settingsOverride;

    public String redirectUrl;

    /**
     * Where the user is sent to authorize, instead of authorizationUrl, when set.
     */
    public String loginUrl;

    public boolean useCDataCallback;

    public void applySettings(PropertySet settings) {
        settingsOverride = settings;
    }

    protected void initFromSettings(ActionContext actionContext, ColumnRecord record) throws ActionException {
        PropertySet props = settingsOverride != null ? settingsOverride
                : new ConnectionProperties((Connection) actionContext.getAttribute("connection"));
        clientId = StringUtils.firstNonEmpty(record.get("OAuthClientId"), props.getProperty("OAuthClientId"));
        clientSecret = StringUtils.firstNonEmpty(record.get("OAuthClientSecret"), props.getProperty("OAuthClientSecret"));
        accessToken = StringUtils.firstNonEmpty(record.get("OAuthAccessToken"), props.getProperty("OAuthAccessToken"));
        String grant = StringUtils.firstNonEmpty(record.get("GrantType"), props.getProperty("OAuthGrantType"));
        if (grantType == null && !StringUtils.isEmpty(grant))
            grantType = grant;
    }

    protected void prepareRequest(ActionContext actionContext, ColumnRecord record) throws ActionException {
        OAuthHelper.prepareConfig(record);
        record.set("version", oauthVersion);
        record.set("client_id", clientId);
        record.set("client_secret", clientSecret);
        record.set("authorize_url", StringUtils.firstNonEmpty(loginUrl, authorizationUrl));
        record.set("access_token_url", "REFRESH".equalsIgnoreCase(grantType) ? refreshTokenUrl : tokenUrl);
        if (!StringUtils.isEmpty(redirectUrl))
            record.set("callback_url", redirectUrl);
        record.set("iscdataapp", String.valueOf(useCDataCallback));
    }

    /**
     * Without a token, a client id is needed.
     */
    protected void validateCredentials() throws ActionException {
        if (StringUtils.isEmpty(accessToken) && StringUtils.isEmpty(clientId))
            throw Messages.configurationError("The OAuthClientId value must be specified.");
    }

    public void startAuthorization(ActionContext context, ColumnRecord record) throws ActionException {
        OAuthParams params = prepare(context, record);
        if (hasUserStep(record)) {
            context.set("URL", OAuthHelper.buildAuthorizationUrl(params, context, true));
            context.commit();
            return;
        }
        commit(context, token(context, params, record, 0));
    }

    public ColumnRecord[] requestToken(ActionContext context, ColumnRecord record) throws ActionException {
        OAuthParams params = prepare(context, record);
        return new ColumnRecord[] { token(context, params, record, hasUserStep(record) ? 1 : 0) };
    }

    private OAuthParams prepare(ActionContext context, ColumnRecord record) throws ActionException {
        initFromSettings(context, record);
        prepareRequest(context, record);
        validateCredentials();
        record.set("grant_type", grantType);
        return OAuthParams.fromParams(record);
    }

    private boolean hasUserStep(ColumnRecord record) {
        return !OAuthHelper.usePep(record) && (StringUtils.isEmpty(grantType) || "CODE".equalsIgnoreCase(grantType));
    }

    /**
     * The token of the grant (mode as OAuthHelper.requestToken's): OAuthAccessToken, OAuthRefreshToken
     * and ExpiresIn.
     */
    static ColumnRecord token(ActionContext context, OAuthParams params, ColumnRecord record, int mode) throws ActionException {
        if (OAuthHelper.usePep(record))
            OAuthHelper.requestPepToken(params, context, true);
        else
            OAuthHelper.requestToken(params, context, true, mode);
        ColumnRecord token = context.createResult();
        token.set("OAuthAccessToken", params.getToken());
        token.set("OAuthRefreshToken", (String) params.getParams().get("refresh_token"));
        token.set("ExpiresIn", (String) params.getParams().get("expires_in"));
        return token;
    }

    static void commit(ActionContext context, ColumnRecord token) throws ActionException {
        for (String name : token.getNames())
            context.set(name, token.get(name));
        context.commit();
    }
}
