/*
 * Builds the OAuth 2.0 endpoint URLs and token request parameters for Azure AD, in its 1.0 and 2.0
 * endpoint forms, and for ADFS. The constructor fills the endpoint arrays for the chosen Azure
 * environment, chooses a scope or a resource from the endpoint version, and builds the first set
 * of URLs. initFromSettings then reads the auth scheme, tenant, ADFS server and resource, rebuilds
 * the URLs and hands off to the base class. prepareRequest writes resource or scope parameters
 * into the record and settles the grant type from the auth scheme. validateCredentials checks the
 * client ID and secret only when no access token is held.
 */
package TelnoLin;

/**
 * OAuth 2.0 settings for the Azure AD and ADFS endpoints.
 */
public class AzureOAuthConfig extends OAuthConfig {
    /**
     * Supported endpoints for OAuth 2.0
     */
    public static String[] AUTHORIZE_ENDPOINTS = new String[]{"https://login.microsoftonline.com/{0}/oauth2/authorize", "https://login.microsoftonline.com/{0}/oauth2/v2.0/authorize", "{0}/adfs/oauth2/authorize"};
    /**
     * All endpoint arrays share one index order: 0 for the 1.0 endpoints, 1 for 2.0, 2 for ADFS,
     * and {0} takes the tenant or ADFS server. The admin consent array has no ADFS entry. The
     * constructor replaces these static arrays with the endpoints of its environment, and each
     * instance builds its URLs from its own copy.
     */
    public static String[] TOKEN_ENDPOINTS = new String[]{"https://login.microsoftonline.com/{0}/oauth2/token", "https://login.microsoftonline.com/{0}/oauth2/v2.0/token", "{0}/adfs/oauth2/token"};
    /**
     * Source for refreshTokenUrl; the constructor builds it from the same calls as the token
     * endpoints, so the refresh URL matches the token URL.
     */
    public static String[] FALLBACK_TOKEN_ENDPOINTS = new String[]{"https://login.microsoftonline.com/{0}/oauth2/token", "https://login.microsoftonline.com/{0}/oauth2/v2.0/token", "{0}/adfs/oauth2/token"};
    /**
     * updateEndpoints reads this array only outside the ADFS branch, where the index is 0 or 1, so
     * the missing third entry is never reached.
     */
    public static String[] ADMIN_CONSENT_ENDPOINTS = new String[]{"https://login.microsoftonline.com/{0}/adminconsent", "https://login.microsoftonline.com/{0}/v2.0/adminconsent"};

    /**
     * Keys under which settings are looked up in the connection properties or the column record;
     * initFromSettings reads the tenant, AzureTenant, UseDeprecatedTenant and ADFS keys.
     */
    public static String adfsServerProperty = "ADFSServer";
    public static String apiVersionProperty = "ApiVersion";
    public static String includeNavigationPropertiesProperty = "IncludeNavigationProperties";
    public static String azureTenantProperty = "AzureTenant";
    public static String tenantProperty = "Tenant";
    public static String useDeprecatedTenantProperty = "UseDeprecatedTenant";

    public static String localhostRedirectUrl = "http://localhost:33333";

    public String adfsServer = null;
	public String azureResource = null;
    /**
     * Placed into the {0} of non-ADFS templates; prepareRequest rejects the client grant while it
     * is still exactly "common", and it is only ever replaced by a non-empty value, so it is never
     * null.
     */
    public String tenant = "common";
    /**
     * Taken from the record only for 2.0 endpoints; prepareRequest can rewrite it to a
     * host/.default form or append offline_access.
     */
    public String scope = null;
    /**
     * When true, updateEndpoints uses the admin consent template for the authorization URL, and
     * prepareRequest forces the CODE grant without adding offline_access.
     */
    private boolean adminConsent = false;

    /**
     * "2.0", in any case, selects index 1 and a scope; any other value, null included, selects
     * index 0 and sends the resource instead.
     */
    private String endpointVersion;
    /**
     * Null until initFromSettings runs; it drives the grant type choice in prepareRequest and the
     * PKCE check in validateCredentials.
     */
    private String authScheme;

    /**
     * Per-instance templates in the same index order as the static arrays; updateEndpoints only
     * reads these.
     */
    private String[] authorizeEndpoints;
    private String[] tokenEndpoints;
    private String[] fallbackTokenEndpoints;
    private String[] adminConsentEndpoints;

    @Override
    protected void initFromSettings(ActionContext actionContext, ColumnRecord record) throws ActionException {
        PropertySource source = (PropertySource) actionContext.getAttribute("connection");
        PropertySet connectionProperties;
        if (settingsOverride != null)
            connectionProperties = settingsOverride;
        else
            connectionProperties = new ConnectionProperties((Connection) source);

        // Kept so prepareRequest can still see the scheme after it overwrites the record's
        // authscheme with NONE.
        authScheme = connectionProperties.getProperty("authscheme");


        // if the resource value was passed to the connector, use it
        if (! StringUtils.isEmpty(connectionProperties.getProperty("AzureADResource")))
            azureResource = connectionProperties.getProperty("AzureADResource");

        // The tenant is chosen by the first non-empty value in this order: connection Tenant,
        // record Tenant (both only while UseDeprecatedTenant, which defaults to true, is on),
        // connection AzureTenant, record AzureTenant; with none, it keeps its earlier value.
        // Example: UseDeprecatedTenant=false, Tenant=a, AzureTenant=b gives tenant b.
        boolean useDeprecatedTenant = StringUtils.toBoolean(record.get(useDeprecatedTenantProperty), true);
        // Tenant is used while the deprecated tenant setting is on; AzureTenant otherwise
        if (! StringUtils.isEmpty(connectionProperties.getProperty(tenantProperty)) && useDeprecatedTenant)
            tenant = connectionProperties.getProperty(tenantProperty);
        else
            if (! StringUtils.isEmpty(record.get(tenantProperty)) && useDeprecatedTenant)
                tenant = record.get(tenantProperty);
        else
           if (! StringUtils.isEmpty(connectionProperties.getProperty(azureTenantProperty)))
                tenant = connectionProperties.getProperty(azureTenantProperty);
            else
                if (! StringUtils.isEmpty(record.get(azureTenantProperty)))
                    tenant = record.get(azureTenantProperty);

        // The ADFS server is read only from the connection properties, never from the record; once
        // set, updateEndpoints uses the ADFS templates whatever the tenant.
        if (! StringUtils.isEmpty(connectionProperties.getProperty(adfsServerProperty))) {
            adfsServer = StringUtils.normalize(connectionProperties.getProperty(adfsServerProperty), true);
        }
        // the Tenant was set if it was passed, so reset the endpoints
        if (! StringUtils.isEmpty(tenant))
            this.updateEndpoints();

        super.initFromSettings(actionContext, record);
    }

    /**
     * topLevelPrefix only matters for non-2.0 endpoints, where it becomes the resource sent with
     * each request.
     */
    public AzureOAuthConfig(String topLevelPrefix, ColumnRecord record) throws ActionException {

        // Set before updateEndpoints runs, since it picks the template index.
        this.endpointVersion = record.get("oauthendpointversion");
        // Both endpoint versions speak OAuth 2.0, so the protocol version is fixed whatever
        // endpointVersion holds.
        oauthVersion = "2.0";

        // Get the current environment
        String azureEnvironment = StringUtils.ifEmpty(record.get("AzureEnvironment"), "GLOBAL");

        // endpoints of the selected Azure environment
        AUTHORIZE_ENDPOINTS = authorizeEndpoints = new String[]{AzureCloud.authorizeEndpoint(azureEnvironment, "{0}", 1), AzureCloud.authorizeEndpoint(azureEnvironment, "{0}", 2), "{0}/adfs/oauth2/authorize"};
        // Each array has one entry per index: the environment's 1.0 and 2.0 URLs from AzureCloud,
        // then the ADFS template.
        TOKEN_ENDPOINTS = tokenEndpoints = new String[]{AzureCloud.tokenEndpoint(azureEnvironment, "{0}", 1), AzureCloud.tokenEndpoint(azureEnvironment, "{0}", 2), "{0}/adfs/oauth2/token"};
        FALLBACK_TOKEN_ENDPOINTS = fallbackTokenEndpoints = new String[]{AzureCloud.tokenEndpoint(azureEnvironment, "{0}", 1), AzureCloud.tokenEndpoint(azureEnvironment, "{0}", 2), "{0}/adfs/oauth2/token"};
        // Two entries only, for the 1.0 and 2.0 endpoints.
        ADMIN_CONSENT_ENDPOINTS = adminConsentEndpoints = new String[]{AzureCloud.adminConsentEndpoint(azureEnvironment, "{0}", 1), AzureCloud.adminConsentEndpoint(azureEnvironment, "{0}", 2)};

        // At this point the tenant is "common" and no ADFS server is set, so the first URLs carry
        // "common" until initFromSettings rebuilds them.
        this.updateEndpoints();

        // Makes sure the record names the JSON paths for the error description and error codes.
        setErrorPaths(record);
        // A 2.0 endpoint sends the record's scope, and any other version sends the resource; the
        // two fields never both come from here.
        if (StringUtils.equalsIgnoreCase(endpointVersion, "2.0")) {
            scope = record.get("scope");
        } else {
            azureResource = topLevelPrefix;
        }
    }

	/**
	 * Uses putDefault for the JSON paths of the error message and error code list in an error
	 * response.
	 */
	public static void setErrorPaths(ColumnRecord record) throws ActionException {
		StringUtils.putDefault(record, "errormessagepath", "/json/error_description");
		StringUtils.putDefault(record, "errorcodepath", "/json/error_codes");
	}

    @Override
    protected void prepareRequest(ActionContext actionContext, ColumnRecord record) throws ActionException {
        // The resource is sent when it is set; otherwise the scope, except for the password grant
        if (this.grantType == null && ! StringUtils.isEmpty(record.get("granttype")))
            this.grantType = record.get("granttype");

        // A resource takes priority, and the scope is not written here when one is set; the client
        // and code branches below can still write scope parameters.
        if (! StringUtils.isEmpty(azureResource)) {
            record.set("oauthparam:resource", azureResource);
            record.set("param:resource", azureResource);
        } else {
            // The password grant gets no scope at this step.
            if (! StringUtils.isEmpty(scope)  && ! StringUtils.equalsIgnoreCase(this.grantType, "PASSWORD")) {
                record.set("oauthparam:scope", scope);
                record.set("param:scope", scope);
            }
        }

        // Read before super.prepareRequest and before authscheme is forced to NONE below; an empty
        // record value falls back to the scheme saved in initFromSettings.
        String originalScheme = StringUtils.ifEmpty(record.get("authscheme"), authScheme);
        super.prepareRequest(actionContext, record);
        if (StringUtils.equalsIgnoreCase(originalScheme, "AzureADOpenID"))
            record.set("oauth_use_jwt", "false");
        record.set("authscheme", "NONE");

        // The client grant on 2.0 endpoints rewrites a URL scope into host form and, like every
        // client grant, needs a named tenant.
        if (this.grantType != null  && StringUtils.equalsIgnoreCase(this.grantType, "CLIENT")) {
            if (StringUtils.equalsIgnoreCase(endpointVersion, "2.0")) {
                // a URL scope is replaced by its host with the /.default suffix
                if (! StringUtils.isEmpty(scope) && ! scope.contains("/.default") && scope.indexOf("https://") > -1) {
                    String[] scopes = StringUtils.split(scope, true, ' ');
                    for (int index = 0; index < scopes.length; index ++) {
                        if ((scopes[index]).indexOf("https://") == 0) {
                            scope = "https://" + java.net.URI.create(scopes[index]).getHost() + "/.default";
                            record.set("oauthparam:scope", scope); // param for the access token
                            record.set("param:scope", scope); // param for the token management
                            break;
                        }
                    }
                }

                // a single space as the other options
                record.set("other_options", " ");
            }
            // The check is case-sensitive, so only the exact default "common" is rejected here.
            if (tenant.equals("common"))
                throw new ActionException("500", "When the client credential grant type, the Tenant must be specified!");
        }
        // Service principal schemes, with secret or certificate, always use the client grant and
        // send grant_type "client".
        if (StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal") || StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")){
            this.grantType = "CLIENT";

            // a single space as the other options
            record.set("other_options", " ");

            // the grant type is sent as client
            record.set("grant_type", "client");
        } else if (StringUtils.equalsIgnoreCase(authScheme, "AzurePassword")) {
			// the password grant, unless the record asks for SAML_1
			String tempGrantType = "PASSWORD";
			// The password grant is used unless the record asks for SAML_1, which is then kept as
			// the grant type.
			String connectionGrantType = record.get("GrantType");
			if (StringUtils.equalsIgnoreCase(connectionGrantType, "SAML_1"))
				tempGrantType = connectionGrantType;
			this.grantType = tempGrantType;
		} else if ((this.grantType == null) || (this.adminConsent)) {
            // adminconsent endpoints don't get the offline_access scope
            if (! this.adminConsent && ! StringUtils.isEmpty(scope) && ! scope.contains("offline_access")) {
                // Asks for a refresh token on the code flow; for example, "openid" becomes "openid
                // offline_access", and a scope that already has it stays unchanged.
                scope = scope + " offline_access";
                record.set("oauthparam:scope", scope);
                record.set("param:scope", scope);
            }
            // With no grant type, or with admin consent on, the authorization code flow is used.
            this.grantType = "CODE";
        }
    }

    /**
     * Rebuilds authorizationUrl, tokenUrl and refreshTokenUrl from this instance's templates; it
     * runs from the constructor and again in initFromSettings.
     */
    private void updateEndpoints() {
        // 1 for the 2.0 endpoints, else 0
        int versionIndex = StringUtils.equalsIgnoreCase(this.endpointVersion, "2.0") ? 1 : 0;

        // The ADFS server overrides all other settings
        if (! StringUtils.isEmpty(adfsServer)) {
            // ADFS uses index 2 whatever the endpoint version, with the server in place of the
            // tenant.
            versionIndex = 2;

            if (! this.adfsServer.toLowerCase().startsWith("http:") && ! this.adfsServer.toLowerCase().startsWith("https:"))
                this.adfsServer = "https://" + this.adfsServer;

            authorizationUrl = Messages.format(authorizeEndpoints[versionIndex], new String[]{this.adfsServer});
            tokenUrl = Messages.format(tokenEndpoints[versionIndex], new String[]{this.adfsServer});
            refreshTokenUrl = Messages.format(fallbackTokenEndpoints[versionIndex], new String[]{this.adfsServer});
        } else {
            // Admin consent only changes the authorization URL; the token URLs stay the normal
            // ones.
            if (adminConsent) {
                // auth code with the admin consent page
                authorizationUrl = Messages.format(adminConsentEndpoints[versionIndex], new String[]{this.tenant});
            } else {
                authorizationUrl = Messages.format(authorizeEndpoints[versionIndex], new String[]{this.tenant});
            }

            // Both token URLs are filled with the tenant, so a tenant change needs another call
            // here to take effect.
            tokenUrl = Messages.format(tokenEndpoints[versionIndex], new String[]{this.tenant});
            refreshTokenUrl = Messages.format(fallbackTokenEndpoints[versionIndex], new String[]{this.tenant});
        }
    }

    @Override
    protected void validateCredentials() throws ActionException {
        // Nothing is checked once an access token is held, or for the PASSWORD and SAML_1 grants;
        // a null grant type is checked.
        if (StringUtils.isEmpty(accessToken) && ! ((StringUtils.equalsIgnoreCase(grantType, "PASSWORD") || StringUtils.equalsIgnoreCase(grantType, "SAML_1")))) {
            // PKCE needs only a client ID, and every other scheme needs both the ID and the
            // secret.
            boolean usePKCE = StringUtils.equalsIgnoreCase("AzureADPKCE", authScheme);
            if (usePKCE && StringUtils.isEmpty(clientId)) {
                throw Messages.configurationError("The OAuthClientId value must be specified.");
            }
            if (! usePKCE && (StringUtils.isEmpty(clientId) || StringUtils.isEmpty(clientSecret))){
                throw Messages.configurationError("The OAuthClientId and OAuthClientSecret values must be specified.");
            }
        }
    }
}
