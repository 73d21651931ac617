/*
 * Holds every setting of one OAuth exchange: endpoint URLs, client credentials, tokens, signing
 * choices, JWT and certificate-store options, log, firewall and proxy settings, and several
 * parameter tables. The constructor fills in defaults. Many string setters turn null into an empty
 * string, while others, such as the log, firewall and proxy setters, store null as given. A few
 * setters map names to numeric codes. The static factories read named keys from an ActionContext
 * or a ColumnRecord in a fixed order. In that order the params table is set before
 * applyCallbackSettings runs, because that method writes a state entry into it.
 */
package TelnoLin;

import java.util.Hashtable;

public class OAuthParams {

	public String getAuthorizationCode() {
		return this.authorizationCode;
	}

	public String getAccessTokenUrl() {
		return this.accessTokenUrl;
	}

	/**
	 * Null becomes an empty string here and in every setter with the same guard, so the matching
	 * getters do not return null.
	 */
	public void setAccessTokenUrl(String value) {
		if (value == null) {
			value = "";
		}
		this.accessTokenUrl = value;
	}

	public String getRequestTokenUrl() {
		return this.requestTokenUrl;
	}

	public void setRequestTokenUrl(String value) {
		if (value == null) {
			value = "";
		}
		this.requestTokenUrl = value;
	}

	public String getAuthorizeUrl() {
		return this.authorizeUrl;
	}

	public void setAuthorizeUrl(String value) {
		if (value == null) {
			value = "";
		}
		this.authorizeUrl = value;
	}

	public String getVerifier() {
		return this.verifier;
	}

	public void setVerifier(String value) {
		if (value == null) {
			value = "";
		}
		this.verifier = value;
	}

	public String getVerifierParamName() {
		// A non-empty stored name wins. Otherwise the name depends on the version string, compared
		// exactly: "1.0" gives "oauth_verifier", and anything else, for example "2.0" or "1.0a",
		// gives "code".
		if (!this.verifierParamName.equals("")) {
			return this.verifierParamName;
		}
		if (this.version.equals("1.0")) {
			return "oauth_verifier";
		}
		return "code";
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String value) {
		if (value == null) {
			// Null restores the constructor default "1.0" instead of an empty string, so
			// getVerifierParamName keeps choosing "oauth_verifier" for an unset version.
			value = "1.0";
		}
		this.version = value;
	}

	public void setUser(String value) {
		if (value == null) {
			value = "";
		}
		this.user = value;
	}

	public String getUser() {
		return this.user;
	}

	public void setPassword(String value) {
		if (value == null) {
			value = "";
		}
		this.password = value;
	}

	public String getPassword() {
		return this.password;
	}

	public void setScope(String value) {
		if (value == null) {
			value = "";
		}
		this.scope = value;
	}

	public String getScope() {
		return this.scope;
	}

	public String getClientId() {
		return this.clientId;
	}

	public void setClientId(String value) {
		if (value == null) {
			value = "";
		}
		this.clientId = value;
	}

	public String getClientSecret() {
		return this.clientSecret;
	}

	public void setClientSecret(String value) {
		if (value == null) {
			value = "";
		}
		this.clientSecret = value;
	}

	public String getLaunchBrowserCmd() {
		return this.launchBrowserCmd;
	}

	public void setLaunchBrowserCmd(String value) {
		if (value == null) {
			value = "";
		}
		this.launchBrowserCmd = value;
	}

	public String getCallbackUrl() {
		return this.callbackUrl;
	}

	public void setCallbackUrl(String value) {
		if (value == null) {
			value = "";
		}
		this.callbackUrl = value;
	}

	/**
	 * Derives callbackUrl and an optional "state" entry in this.params from the record's
	 * callback_url, state and CDataApp values, each defaulted to an empty string. It must run
	 * after the params table is set, or a later setParams would discard the state entry.
	 */
	public void applyCallbackSettings(ColumnRecord record) throws ActionException {
		String callback = StringUtils.defaultIfEmpty(record.getValue("callback_url"), "");
		String state = StringUtils.defaultIfEmpty(record.getValue("state"), "");

		if (StringUtils.equalsIgnoreCase(record.getValue("CDataApp"), "CloudHub") && !StringUtils.equalsIgnoreCase(callback, "https://oauth.provider.example/oauth/")) {
			if (!StringUtils.isNullOrEmpty(callback)) {
				this.params.put("state", callback);
			}
			this.callbackUrl = "https://oauth.provider.example/oauth/";
		}
		else {
			// Outside that case the record's callback is used as given, and a non-empty state
			// value is copied into params under "state".
			this.setCallbackUrl(callback);
			if (!StringUtils.isNullOrEmpty(state)) {
				this.params.put("state", state);
			}
		}
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String value) {
		if (value == null) {
			value = "";
		}
		this.token = value;
	}

	public String getTokenSecret() {
		return this.tokenSecret;
	}

	public void setTokenSecret(String value) {
		if (value == null) {
			value = "";
		}
		this.tokenSecret = value;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setAccessToken(String value) {
		// Null is ignored rather than normalized, so the field stays null from the constructor
		// until a non-null value arrives and can never go back to null.
		if (value != null) {
			this.accessToken = value;
		}
	}

	public int getSignMethod() {
		return this.signMethod;
	}

	/**
	 * Maps a name, ignoring case, to a code: HMAC-SHA1 to 0, RSA-SHA1 to 1, PLAINTEXT to 2,
	 * HMAC-SHA256 to 3. For example "hmac-sha256" stores 3. Null, an empty string or an unknown
	 * name leaves the previous code, which starts at 0.
	 */
	public void setSignMethod(String value) {
		if (value == null) {
			value = "";
		}
		if (!StringUtils.isNullOrEmpty(value)) {
			String upper = value.toUpperCase();
			if (upper.equals("HMAC-SHA1")) {
				this.signMethod = 0;
			}
			else if (upper.equals("HMAC-SHA256")) {
				this.signMethod = 3;
			}
			else if (upper.equals("RSA-SHA1")) {
				this.signMethod = 1;
			}
			else if (upper.equals("PLAINTEXT")) {
				this.signMethod = 2;
			}
		}
	}

	public boolean isDebug() {
		return this.debug;
	}

	public void setDebug(boolean value) {
		this.debug = value;
	}

	public String getTokenCache() {
		return this.tokenCache;
	}

	/**
	 * Stores the value as given, null included. The same holds for the setters of
	 * jwtAssertionName, the messages, otherOptions, refreshToken, the log settings, sslCert, the
	 * firewall and proxy settings and recordToFile.
	 */
	public void setTokenCache(String value) {
		this.tokenCache = value;
	}

	public int getSignatureHash() {
		return this.signatureHash;
	}

	/**
	 * Ignoring case, "SHA256" stores 1 and "PLAIN" stores 0. Any other value, including null or
	 * empty, keeps the current code, which the constructor sets to 1.
	 */
	public void setSignatureHash(String value) {
		if (value == null) {
			value = "";
		}
		if (!StringUtils.isNullOrEmpty(value)) {
			String upper = value.toUpperCase();
			if (upper.equals("SHA256")) {
				this.signatureHash = 1;
			}
			else if (upper.equals("PLAIN")) {
				this.signatureHash = 0;
			}
		}
	}

	public String getGrantType() {
		return this.grantType;
	}

	public void setGrantType(String value) {
		if (value == null) {
			value = "";
		}
		this.grantType = value;
	}

	public String getPostData() {
		return this.postData;
	}

	public void setPostData(String value) {
		if (value == null) {
			value = "";
		}
		this.postData = value;
	}

	public void setJwtKeyAlias(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtKeyAlias = value;
	}

	public void setJwtKeyPassword(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtKeyPassword = value;
	}

	/**
	 * Returns the live table rather than a copy. applyCallbackSettings adds to it, and setParams
	 * or loadParams replace it.
	 */
	public Hashtable getParams() {
		return this.params;
	}

	/**
	 * Null becomes a fresh empty table. The post-data, URL, JWT claim and JWT header setters do
	 * the same, so none of these tables is null.
	 */
	public void setParams(Hashtable value) {
		if (value == null) {
			value = new Hashtable();
		}
		this.params = value;
	}

	public Hashtable getCustomParams() {
		return this.customParams;
	}

	public Hashtable getPostDataParams() {
		return this.postDataParams;
	}

	public void setPostDataParams(Hashtable value) {
		if (value == null) {
			value = new Hashtable();
		}
		this.postDataParams = value;
	}

	public void setJwtAssertionName(String value) {
		this.jwtAssertionName = value;
	}

	public String getJwtAssertionName() {
		return this.jwtAssertionName;
	}

	public void setAutoRefresh(boolean value) {
		this.autoRefresh = value;
	}

	public boolean isAutoRefresh() {
		return this.autoRefresh;
	}

	public void setIncludeCallbackUrl(boolean value) {
		this.includeCallbackUrl = value;
	}

	public boolean isIncludeCallbackUrl() {
		return this.includeCallbackUrl;
	}

	public Hashtable getUrlParams() {
		return this.urlParams;
	}

	public void setUrlParams(Hashtable value) {
		if (value == null) {
			value = new Hashtable();
		}
		this.urlParams = value;
	}

	public String getRedirectUrl() {
		return this.redirectUrl;
	}

	public void setRedirectUrl(String value) {
		if (value == null) {
			value = "";
		}
		this.redirectUrl = value;
	}

	public boolean isOAuthUseJwt() {
		return this.oauthUseJwt;
	}

	public void setOAuthUseJwt(boolean value) {
		this.oauthUseJwt = value;
	}

	public String getJwtIssuer() {
		return this.jwtIssuer;
	}

	public void setJwtIssuer(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtIssuer = value;
	}

	public String getJwtSubject() {
		return this.jwtSubject;
	}

	public void setJwtSubject(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtSubject = value;
	}

	public Hashtable getJwtClaimParams() {
		return this.jwtClaimParams;
	}

	public void setJwtClaimParams(Hashtable value) {
		if (value == null) {
			value = new Hashtable();
		}
		this.jwtClaimParams = value;
	}

	public Hashtable getJwtHeaderParams() {
		return this.jwtHeaderParams;
	}

	public void setJwtHeaderParams(Hashtable value) {
		if (value == null) {
			value = new Hashtable();
		}
		this.jwtHeaderParams = value;
	}

	public boolean isOAuthUseJwtCertStore() {
		return this.oauthUseJwtCertStore;
	}

	public void setOAuthUseJwtCertStore(boolean value) {
		this.oauthUseJwtCertStore = value;
	}

	public String getJwtAudience() {
		return this.jwtAudience;
	}

	public void setJwtAudience(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtAudience = value;
	}

	public String getJwtScope() {
		return this.jwtScope;
	}

	public void setJwtScope(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtScope = value;
	}

	public String getJwtSignatureAlgorithm() {
		return this.jwtSignatureAlgorithm;
	}

	/**
	 * The value is upper-cased, and the one alias RSA-SHA256 becomes "RS256". For example "hs256"
	 * stores "HS256", and null stores an empty string.
	 */
	public void setJwtSignatureAlgorithm(String value) {
		if (value == null) {
			value = "";
		}
		String upper = value.toUpperCase();
		if (upper.equals("RSA-SHA256")) {
			this.jwtSignatureAlgorithm = "RS256";
		}
		else {
			this.jwtSignatureAlgorithm = upper;
		}
	}

	public String getJwtSignatureKey() {
		return this.jwtSignatureKey;
	}

	public void setJwtSignatureKey(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtSignatureKey = value;
	}

	public int getJwtValidityTime() {
		return this.jwtValidityTime;
	}

	public void setJwtValidityTime(int value) {
		this.jwtValidityTime = value;
	}

	public long getTokenExpiry() {
		return this.tokenExpiry;
	}

	public void setTokenExpiry(long value) {
		this.tokenExpiry = value;
	}

	public String getJwtCertStore() {
		return this.jwtCertStore;
	}

	public void setJwtCertStore(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtCertStore = value;
	}

	public int getJwtCertStoreType() {
		return this.jwtCertStoreType;
	}

	public void setJwtCertStoreType(int value) {
		this.jwtCertStoreType = value;
	}

	/**
	 * The name is parsed before the null check. A null value then returns without changing the
	 * type. A result of -1 raises an ActionException whose message includes the rejected value.
	 * Any other result is stored as the type code.
	 */
	public void setJwtCertStoreTypeName(String value) throws ActionException {
		int type = StringUtils.parseCertStoreType(value);
		if (value == null) {
			return;
		}
		if (type == -1) {
			throw Messages.createError("The OAuthJWTCertType value '{0}' is invalid.", value);
		}
		this.setJwtCertStoreType(type);
	}

	public String getJwtCertStorePassword() {
		return this.jwtCertStorePassword;
	}

	public void setJwtCertStorePassword(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtCertStorePassword = value;
	}

	public String getJwtCertSubject() {
		return this.jwtCertSubject;
	}

	public void setJwtCertSubject(String value) {
		if (value == null) {
			value = "";
		}
		this.jwtCertSubject = value;
	}

	public String getSuccessMessage() {
		return this.successMessage;
	}

	public void setSuccessMessage(String value) {
		this.successMessage = value;
	}

	public String getFailureMessage() {
		return this.failureMessage;
	}

	public void setFailureMessage(String value) {
		this.failureMessage = value;
	}

	public String getOtherOptions() {
		return this.otherOptions;
	}

	public void setOtherOptions(String value) {
		this.otherOptions = value;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}

	public void setRefreshToken(String value) {
		this.refreshToken = value;
	}

	public int getLogLevel() {
		return this.logLevel;
	}

	public void setLogLevel(int value) {
		this.logLevel = value;
	}

	public String getLogFile() {
		return this.logFile;
	}

	public void setLogFile(String value) {
		this.logFile = value;
	}

	public String getVerbosity() {
		return this.verbosity;
	}

	public void setVerbosity(String value) {
		this.verbosity = value;
	}

	public Boolean getHideRequestFromLogFile() {
		return this.hideRequestFromLogFile;
	}

	public void setHideRequestFromLogFile(Boolean value) {
		this.hideRequestFromLogFile = value;
	}

	public int getWebServerTimeout() {
		return this.webServerTimeout;
	}

	public void setWebServerTimeout(int value) {
		this.webServerTimeout = value;
	}

	public String getSslCert() {
		return this.sslCert;
	}

	public void setSslCert(String value) {
		this.sslCert = value;
	}

	public String getFirewallServer() {
		return this.firewallServer;
	}

	public void setFirewallServer(String value) {
		this.firewallServer = value;
	}

	public String getFirewallType() {
		return this.firewallType;
	}

	public void setFirewallType(String value) {
		this.firewallType = value;
	}

	public String getFirewallUser() {
		return this.firewallUser;
	}

	public void setFirewallUser(String value) {
		this.firewallUser = value;
	}

	public String getFirewallPassword() {
		return this.firewallPassword;
	}

	public void setFirewallPassword(String value) {
		this.firewallPassword = value;
	}

	public String getFirewallPort() {
		return this.firewallPort;
	}

	public void setFirewallPort(String value) {
		this.firewallPort = value;
	}

	public String getProxyAuto() {
		return this.proxyAuto;
	}

	public void setProxyAuto(String value) {
		this.proxyAuto = value;
	}

	public String getProxyAuthScheme() {
		return this.proxyAuthScheme;
	}

	public void setProxyAuthScheme(String value) {
		this.proxyAuthScheme = value;
	}

	public String getProxySslType() {
		return this.proxySslType;
	}

	public void setProxySslType(String value) {
		this.proxySslType = value;
	}

	public String getProxyServer() {
		return this.proxyServer;
	}

	public void setProxyServer(String value) {
		this.proxyServer = value;
	}

	public String getProxyUser() {
		return this.proxyUser;
	}

	public void setProxyUser(String value) {
		this.proxyUser = value;
	}

	public String getProxyPassword() {
		return this.proxyPassword;
	}

	public void setProxyPassword(String value) {
		this.proxyPassword = value;
	}

	public String getProxyPort() {
		return this.proxyPort;
	}

	public void setProxyPort(String value) {
		this.proxyPort = value;
	}

	public String getRecordToFile() {
		return this.recordToFile;
	}

	public void setRecordToFile(String value) {
		this.recordToFile = value;
	}

	public void setTokenManager(HttpRequestSettings value) {
		this.tokenManager = value;
	}

	public HttpRequestSettings getTokenManager() {
		return this.tokenManager;
	}

	public boolean isAutoOpenBrowser() {
		return this.autoOpenBrowser;
	}

	/**
	 * Builds the params table from the context record's entries matching "param:*" and then
	 * delegates.
	 */
	public static OAuthParams fromSettings(ActionContext context) throws ActionException {
		return fromSettingsWithParams(context, StringUtils.collectParams(context.getRecord(), "param:*"));
	}

	/**
	 * Reads each setting through context.getProperty. Null results become the setters' defaults,
	 * and the boolean and integer keys have explicit fallbacks: include_callback_url true,
	 * jwt_validity_time 3600, webservertimeout 120.
	 */
	public static OAuthParams fromSettingsWithParams(ActionContext context, Hashtable params) throws ActionException {
		OAuthParams result = new OAuthParams();
		result.setAccessTokenUrl(context.getProperty("access_token_url"));
		result.setVerifier(context.getProperty("verifier"));
		result.setVersion(context.getProperty("version"));
		result.setUser(context.getProperty("user"));
		result.setPassword(context.getProperty("password"));
		result.setScope(context.getProperty("scope"));
		result.setClientId(context.getProperty("client_id"));
		result.setClientSecret(context.getProperty("client_secret"));
		result.setLaunchBrowserCmd(context.getProperty("launch_browser_cmd"));
		result.setIncludeCallbackUrl(StringUtils.parseBoolean(context.getProperty("include_callback_url"), true));
		result.setToken(context.getProperty("token"));
		result.setTokenSecret(context.getProperty("token_secret"));
		result.setSignMethod(context.getProperty("sign_method"));
		result.setGrantType(context.getProperty("grant_type"));
		result.setPostData(context.getProperty("post_data"));
		// setParams must come before applyCallbackSettings below, which adds a "state" entry to
		// this table.
		result.setParams(params);
		result.setPostDataParams(StringUtils.collectParams(context.getRecord(), "postdataparam:*"));
		result.setUrlParams(StringUtils.collectParams(context.getRecord(), "urlparam:*"));
		result.applyCallbackSettings(context.getRecord());
		result.setAuthorizeUrl(context.getProperty("authorize_url"));
		result.setRequestTokenUrl(context.getProperty("request_token_url"));
		result.setOtherOptions(context.getProperty("other_options"));
		result.setRefreshToken(context.getProperty("refresh_token"));
		result.setLogFile(context.getProperty("logfile"));
		result.setVerbosity(context.getProperty("verbosity"));
		result.setHideRequestFromLogFile(StringUtils.parseBoolean(context.getProperty("hiderequestfromlogfile"), false));
		result.setOAuthUseJwt(StringUtils.parseBoolean(context.getProperty("oauth_use_jwt"), false));
		result.setJwtIssuer(context.getProperty("jwt_issuer"));
		result.setJwtSubject(context.getProperty("jwt_subject"));
		result.setJwtAudience(context.getProperty("jwt_audience"));
		result.setJwtScope(context.getProperty("jwt_scope"));

		result.setJwtSignatureAlgorithm(context.getProperty("jwt_signature_algorithm"));

		result.setJwtSignatureKey(context.getProperty("jwt_signature_key"));

		// Collect the "Extra Header Parameters"
		Hashtable headerParams = new Hashtable();
		// Names and values come from two parallel input lists read at the same index. A repeated
		// name keeps its last value. Hashtable.put throws NullPointerException for a null name or
		// value.
		for (int index = 0; index < context.getInputs().countValues("jwt_extraHeaderParams"); index++) {
			headerParams.put(context.getInputs().get("jwt_extraHeaderParams", index), context.getInputs().get("jwt_extraHeaderParamsValue", index));
		}
		result.setJwtHeaderParams(headerParams);

		// Collect the "Extra Claim Parameters"
		Hashtable claimParams = new Hashtable();
		for (int index = 0; index < context.getInputs().countValues("jwt_extraClaimParams"); index++) {
			claimParams.put(context.getInputs().get("jwt_extraClaimParams", index), context.getInputs().get("jwt_extraClaimParamsValue", index));
		}
		result.setJwtClaimParams(claimParams);

		result.setExternal(StringUtils.parseBoolean(context.getProperty("is_external"), false));
		result.setSslCert(context.getProperty("SSLCert"));
		result.setFirewallServer(context.getProperty("firewall_server"));
		result.setFirewallType(context.getProperty("firewall_type"));
		result.setFirewallUser(context.getProperty("firewall_user"));
		result.setFirewallPassword(context.getProperty("firewall_password"));
		result.setFirewallPort(context.getProperty("firewall_port"));
		result.setProxyAuto(context.getProperty("proxy_auto"));
		result.setProxyAuthScheme(context.getProperty("proxy_authscheme"));
		result.setProxySslType(context.getProperty("proxy_ssltype"));
		result.setProxyServer(context.getProperty("proxy_server"));
		result.setProxyUser(context.getProperty("proxy_user"));
		result.setProxyPassword(context.getProperty("proxy_password"));
		result.setProxyPort(context.getProperty("proxy_port"));
		result.setRecordToFile(context.getProperty("recordtofile"));
		result.setVendorApp(StringUtils.parseBoolean(context.getProperty("iscdataapp"), false));
		// Unlike fromParamsWithParams, the setting is always treated as a name, so a non-null
		// value that does not parse as a name throws.
		result.setJwtCertStoreTypeName(context.getProperty("jwt_cert_store_type"));
		result.setJwtCertStore(context.getProperty("jwt_cert_store"));
		result.setJwtCertStorePassword(context.getProperty("jwt_cert_store_password"));
		result.setOAuthUseJwtCertStore(StringUtils.parseBoolean(context.getProperty("oauth_use_jwt_cert_store"), false));
		result.setJwtCertSubject(context.getProperty("jwt_cert_subject"));
		result.setJwtValidityTime(StringUtils.parseInteger(context.getProperty("jwt_validity_time"), 3600));
		result.setWebServerTimeout(StringUtils.parseInteger(context.getProperty("webservertimeout"), 120));
		// Keeps the context so later code can reach it through getConfigSource; the record-based
		// factory leaves this null.
		result.setConfigSource(context);
		return result;
	}

	/**
	 * Record-based counterpart of fromSettings; the params table comes from the record's "param:*"
	 * entries.
	 */
	public static OAuthParams fromParams(ColumnRecord record) throws ActionException {
		return fromParamsWithParams(record, StringUtils.collectParams(record, "param:*"));
	}

	/**
	 * Same key order and defaults as fromSettingsWithParams, read from the record. It also reads
	 * jwt_assertion_name and accepts a numeric certificate-store type. It sets no config source.
	 */
	public static OAuthParams fromParamsWithParams(ColumnRecord record, Hashtable params) throws ActionException {
		OAuthParams result = new OAuthParams();
		result.setAccessTokenUrl(record.getValue("access_token_url"));
		result.setVerifier(record.getValue("verifier"));
		result.setVersion(record.getValue("version"));
		result.setUser(record.getValue("user"));
		result.setPassword(record.getValue("password"));
		result.setScope(record.getValue("scope"));
		result.setClientId(record.getValue("client_id"));
		result.setClientSecret(record.getValue("client_secret"));
		result.setLaunchBrowserCmd(record.getValue("launch_browser_cmd"));
		result.setIncludeCallbackUrl(StringUtils.parseBoolean(record.getValue("include_callback_url"), true));
		result.setToken(record.getValue("token"));
		result.setTokenSecret(record.getValue("token_secret"));
		result.setSignMethod(record.getValue("sign_method"));
		result.setGrantType(record.getValue("grant_type"));
		result.setPostData(record.getValue("post_data"));
		result.setParams(params);
		result.setPostDataParams(StringUtils.collectParams(record, "postdataparam:*"));
		result.setUrlParams(StringUtils.collectParams(record, "urlparam:*"));
		result.applyCallbackSettings(record);
		result.setAuthorizeUrl(record.getValue("authorize_url"));
		result.setRequestTokenUrl(record.getValue("request_token_url"));
		result.setOtherOptions(record.getValue("other_options"));
		result.setRefreshToken(record.getValue("refresh_token"));
		result.setLogFile(record.getValue("logfile"));
		result.setVerbosity(record.getValue("verbosity"));
		result.setHideRequestFromLogFile(StringUtils.parseBoolean(record.getValue("hiderequestfromlogfile"), false));
		result.setOAuthUseJwt(StringUtils.parseBoolean(record.getValue("oauth_use_jwt"), false));
		result.setJwtIssuer(record.getValue("jwt_issuer"));
		result.setJwtSubject(record.getValue("jwt_subject"));
		result.setJwtAudience(record.getValue("jwt_audience"));
		result.setJwtScope(record.getValue("jwt_scope"));

		result.setJwtSignatureAlgorithm(record.getValue("jwt_signature_algorithm"));
		result.setJwtSignatureKey(record.getValue("jwt_signature_key"));
		// Only a non-empty value replaces the constructor default "assertion".
		if (!StringUtils.isNullOrEmpty(record.getValue("jwt_assertion_name"))) {
			result.setJwtAssertionName(record.getValue("jwt_assertion_name"));
		}

		// Collect the "Extra Header Parameters"
		Hashtable headerParams = new Hashtable();
		for (int index = 0; index < record.countValues("jwt_extraHeaderParams"); index++) {
			headerParams.put(record.getValueAt("jwt_extraHeaderParams", index), record.getValueAt("jwt_extraHeaderParamsValue", index));
		}
		result.setJwtHeaderParams(headerParams);

		// Collect the "Extra Claim Parameters"
		Hashtable claimParams = new Hashtable();
		for (int index = 0; index < record.countValues("jwt_extraClaimParams"); index++) {
			claimParams.put(record.getValueAt("jwt_extraClaimParams", index), record.getValueAt("jwt_extraClaimParamsValue", index));
		}
		result.setJwtClaimParams(claimParams);

		// The store type may be given as a number or as a name
		String certStoreType = StringUtils.defaultIfEmpty(record.getValue("jwt_cert_store_type"), "0");
		if (StringUtils.isNumeric(certStoreType)) {
			result.setJwtCertStoreType(StringUtils.parseInteger(certStoreType, 0));
		}
		else {
			result.setJwtCertStoreTypeName(certStoreType);
		}
		result.setJwtCertStore(record.getValue("jwt_cert_store"));
		result.setOAuthUseJwtCertStore(StringUtils.parseBoolean(record.getValue("oauth_use_jwt_cert_store"), false));
		result.setJwtCertStorePassword(record.getValue("jwt_cert_store_password"));
		result.setJwtCertSubject(record.getValue("jwt_cert_subject"));
		result.setJwtValidityTime(StringUtils.parseInteger(record.getValue("jwt_validity_time"), 3600));
		result.setWebServerTimeout(StringUtils.parseInteger(record.getValue("webservertimeout"), 120));
		result.setExternal(StringUtils.parseBoolean(record.getValue("is_external"), false));
		result.setSslCert(record.getValue("SSLCert"));
		result.setFirewallServer(record.getValue("firewall_server"));
		result.setFirewallType(record.getValue("firewall_type"));
		result.setFirewallUser(record.getValue("firewall_user"));
		result.setFirewallPassword(record.getValue("firewall_password"));
		result.setFirewallPort(record.getValue("firewall_port"));
		result.setProxyAuto(record.getValue("proxy_auto"));
		result.setProxyAuthScheme(record.getValue("proxy_authscheme"));
		result.setProxySslType(record.getValue("proxy_ssltype"));
		result.setProxyServer(record.getValue("proxy_server"));
		result.setProxyUser(record.getValue("proxy_user"));
		result.setProxyPassword(record.getValue("proxy_password"));
		result.setProxyPort(record.getValue("proxy_port"));
		result.setRecordToFile(record.getValue("recordtofile"));
		result.setVendorApp(StringUtils.parseBoolean(record.getValue("iscdataapp"), false));
		return result;
	}

	public byte[] getCertificateData() {
		return this.certificateData;
	}

	public String getTokenValue() {
		return this.tokenValue;
	}

	public String getVerifierCode() {
		return this.verifierCode;
	}

	public String getResponseBody() {
		return this.responseBody;
	}

	public String getRawResponse() {
		return this.rawResponse;
	}

	public ActionContext getConfigSource() {
		return this.configSource;
	}

	public void setConfigSource(ActionContext value) {
		this.configSource = value;
	}

	public boolean isSslVerify() {
		return this.sslVerify;
	}

	public JwtSigner getJwtSigner() {
		return this.jwtSigner;
	}

	public boolean isVendorApp() {
		return this.vendorApp;
	}

	public void setVendorApp(boolean value) {
		this.vendorApp = value;
	}

	public void setOAuthKey(String value) {
		if (value == null) {
			value = "";
		}
		this.oauthKey = value;
	}

	public String getOAuthKey() {
		return this.oauthKey;
	}

	public void setOAuthSecret(String value) {
		if (value == null) {
			value = "";
		}
		this.oauthSecret = value;
	}

	public String getOAuthSecret() {
		return this.oauthSecret;
	}

	public void setOAuthNonce(String value) {
		if (value == null) {
			value = "";
		}
		this.oauthNonce = value;
	}

	public String getOAuthNonce() {
		return this.oauthNonce;
	}

	/**
	 * Prefers a table stored in the context under "caseSensitiveOAuthParams", used as the params
	 * table itself. Otherwise it collects the record's "param:*" entries as the factories do.
	 */
	public void loadParams(ActionContext context) throws ActionException {
		Hashtable caseSensitive = (Hashtable)context.getObject("caseSensitiveOAuthParams");
		if (caseSensitive != null) {
			this.setParams(caseSensitive);
		}
		else {
			this.setParams(StringUtils.collectParams(context.getRecord(), "param:*"));
		}
	}

	public void setExternal(boolean value) {
		this.external = value;
	}

	public boolean isExternal() {
		return this.external;
	}

	private String accessTokenUrl;
	private String authorizeUrl;
	private String tokenCache;
	private String recordToFile;
	private String proxyUser;
	private String proxyPort;
	private String proxySslType;
	private String proxyServer;
	private String proxyPassword;
	private String proxyAuto;
	private String proxyAuthScheme;
	private String user;
	private String password;
	private String logFile;
	private String verbosity;
	private String token;
	private String tokenSecret;
	private String grantType;
	private String scope;
	private String clientId;
	private String clientSecret;
	private String firewallType;
	private String firewallUser;
	private String firewallPassword;
	private String firewallPort;
	private String firewallServer;
	/**
	 * Extra OAuth parameters; applyCallbackSettings writes "state" here.
	 */
	private Hashtable params;
	/**
	 * Assigned only in the constructor, so getCustomParams returns that same table for the
	 * object's lifetime.
	 */
	private Hashtable customParams;
	private String callbackUrl;
	private String version;
	/**
	 * Code set by setSignMethod: 0 HMAC-SHA1, 1 RSA-SHA1, 2 PLAINTEXT, 3 HMAC-SHA256.
	 */
	private int signMethod;
	/**
	 * Code set by setSignatureHash: 0 PLAIN, 1 SHA256.
	 */
	private int signatureHash;
	private String sslCert;
	private boolean debug;
	private String launchBrowserCmd;
	private boolean hideRequestFromLogFile;
	private String requestTokenUrl;
	private Hashtable postDataParams;
	private String postData;
	private boolean oauthUseJwt;
	private String jwtIssuer;
	private String jwtSubject;
	private Hashtable jwtClaimParams;
	private Hashtable jwtHeaderParams;
	private boolean oauthUseJwtCertStore;
	private Hashtable urlParams;
	private int logLevel;
	private String jwtAudience;
	private String jwtScope;
	private String jwtSignatureKey;
	private String jwtSignatureAlgorithm;
	private int jwtValidityTime;
	private long tokenExpiry;
	private String jwtCertStore;
	private int jwtCertStoreType;
	private String jwtCertStorePassword;
	private String jwtCertSubject;
	private String verifier;
	/**
	 * Empty means getVerifierParamName derives the name from the version.
	 */
	private String verifierParamName;
	private String accessToken;
	private String refreshToken;
	private boolean autoRefresh;
	private String jwtAssertionName;
	private boolean includeCallbackUrl;
	private String successMessage;
	private String failureMessage;
	private String otherOptions;
	private String redirectUrl;
	private String authorizationCode;
	private String jwtKeyAlias;
	private String jwtKeyPassword;
	private int webServerTimeout;
	private boolean autoOpenBrowser;
	private ActionContext configSource;
	private byte[] certificateData;
	private HttpRequestSettings tokenManager;
	private JwtSigner jwtSigner;
	private String tokenValue;
	private String verifierCode;
	private String responseBody;
	private String rawResponse;
	private boolean sslVerify;
	private boolean vendorApp;
	private boolean external;
	private String oauthKey;
	private String oauthSecret;
	private String oauthNonce;

	/**
	 * Every string field starts non-null except accessToken, and every table starts empty, so
	 * getters are usable before any factory runs.
	 */
	public OAuthParams()
	{
		// Set defaults
		this.authorizationCode = "";
		this.accessTokenUrl = "";
		this.requestTokenUrl = "";
		this.authorizeUrl = "";
		this.verifier = "";
		this.verifierParamName = "";
		this.version = "1.0";
		this.user = "";
		this.password = "";
		this.scope = "";
		this.clientId = "";
		this.clientSecret = "";
		this.launchBrowserCmd = "";
		this.hideRequestFromLogFile = false;
		this.callbackUrl = "";
		this.token = "";
		this.tokenSecret = "";
		// Left null on purpose so a missing token is distinguishable; setAccessToken never stores
		// null.
		this.accessToken = null;
		this.oauthUseJwt = false;
		this.oauthUseJwtCertStore = false;
		this.sslVerify = true;
		this.vendorApp = false;
		this.jwtIssuer = "";
		this.jwtSubject = "";
		this.jwtAudience = "";
		this.jwtScope = "";
		this.jwtCertStoreType = 0;
		this.jwtCertStore = "";
		this.jwtCertStorePassword = "";
		this.jwtCertSubject = "";
		this.jwtSignatureKey = "";
		this.jwtSignatureAlgorithm = "";
		// Matches the factories' fallback of 3600 when jwt_validity_time is absent; the factories
		// likewise fall back to 120 for the web-server timeout.
		this.jwtValidityTime = 3600;
		this.tokenExpiry = 0;
		this.signMethod = 0;
		this.tokenCache = "";
		// The SHA256 code, so setSignatureHash with an unknown name keeps SHA256.
		this.signatureHash = 1;
		this.debug = false;
		this.grantType = "";
		this.postData = "";
		this.params = new Hashtable();
		this.customParams = new Hashtable();
		this.postDataParams = new Hashtable();
		this.jwtClaimParams = new Hashtable();
		this.jwtHeaderParams = new Hashtable();
		this.urlParams = new Hashtable();
		this.redirectUrl = "";
		this.successMessage = "OAuth Authorization Successful!";
		this.failureMessage = "OAuth Authorization Failed!";
		this.otherOptions = "";
		this.refreshToken = "";
		this.logFile = "";
		this.verbosity = "";
		// Starts at -1; only setLogLevel changes it, and neither factory calls it.
		this.logLevel = -1;
		this.jwtKeyAlias = "";
		this.jwtKeyPassword = "";
		this.autoRefresh = false;
		this.includeCallbackUrl = true;
		this.webServerTimeout = 120;
		this.autoOpenBrowser = true;
		this.external = false;

		this.sslCert = "";
		this.firewallServer = "";
		this.firewallType = "";
		this.firewallUser = "";
		this.firewallPassword = "";
		this.firewallPort = "";
		this.proxyAuto = "";
		this.proxyAuthScheme = "";
		this.proxySslType = "";
		this.proxyServer = "";
		this.proxyUser = "";
		this.proxyPassword = "";
		this.proxyPort = "";
		this.recordToFile = "";

		// Kept unless a record supplies a non-empty jwt_assertion_name.
		this.jwtAssertionName = "assertion";

		this.oauthKey = "";
		this.oauthSecret = "";
		this.oauthNonce = "";
	}

}
