/*
 * Runs an Azure OAuth sign-in for a connection, either starting an interactive authorization or
 * requesting a token at once. authenticate builds a record through the helper and calls
 * doAuthenticate in async mode. getTokenForResource takes the context's record and a freshly
 * initialized helper and calls doAuthenticate in sync mode, returning the token. doAuthenticate
 * branches on the auth scheme and grant type and fills the shared record with prompt, client id,
 * SAML assertion and JWT values. It then hands the record to a TokenAction for AzureMSI, or to an
 * AzureOAuthConfig otherwise, and setupJwtParams adds the client-assertion fields for certificate
 * flows.
 */
package TelnoLin;

public class AzureOAuthAuthenticator implements Command {

	@Override
	public void execute(ActionContext actionContext) throws ActionException {
	}

	public void authenticate(ActionContext context, AuthHelper helper) throws ActionException {
		ColumnRecord record = helper.createRecord(context);
		// The "connection" attribute is cast to PropertySource here and to Connection below, so it
		// must be a Connection or a ClassCastException follows.
		PropertySource connProps = (PropertySource) context.getAttribute("connection");
		final String resource = getAuthValue(connProps, helper);
		ConnectionProperties ps = new ConnectionProperties((Connection) connProps);
		// Async mode is used, so the null result is discarded and the flow continues through
		// startAuthorization.
		doAuthenticate(context, helper, record, ps, resource, true);
	}

	/**
	 * OAuth authentication for the configured authentication scheme
	 * @param context the action context
	 * @param helper the AuthHelper instance
	 * @param record the column record containing property values
	 * @param props the property set containing configuration
	 * @param resource the Azure resource to authenticate against
	 * @param asyncMode true for async flow (startAuthorization), false for sync flow (requestToken)
	 * @return the access token in sync mode, null in async mode
	 * @throws ActionException if authentication fails
	 */
	public String doAuthenticate(ActionContext context,
			AuthHelper helper, ColumnRecord record, PropertySet props, String resource,
			boolean asyncMode) throws ActionException {

		final String authScheme = props.getProperty("authscheme");

		// AzureMSI: fetch the token through the token action
		if (StringUtils.equalsIgnoreCase(authScheme, "AzureMSI")) {
			// The token action reads the target resource from the record, so it must be set before
			// either execute call.
			record.put("Resource", resource);
			if (asyncMode) {
				context.execute(new TokenAction(), record);
				return null;
			} else {
				// Only the first returned record is read; an empty result raises error 196612
				// instead of returning null.
				ColumnRecord[] res = context.executeAll(new TokenAction(), record);
				if (res.length > 0) {
					return res[0].get("OAuthAccessToken");
				}
				throw ExceptionWrapper
						.wrap(new ErrorFactory.ErrorBuilder()
								.message("Unable to retrieve access token.")
								.source(ErrorCategory.OAUTH)
								.setErrorCode(196612)
								.build());
			}
		}

		// Service principal schemes require a tenant
		if ((StringUtils.equalsIgnoreCase("AzureServicePrincipal", authScheme)
				|| StringUtils.equalsIgnoreCase("AzureServicePrincipalCert", authScheme))
				&& StringUtils.isBlank(props.getProperty(AzureOAuthConfig.azureTenantProperty))) {
			// Raised before any token request, so a service principal scheme with a blank tenant
			// never reaches the network.
			throw ExceptionWrapper
					.wrap(new ErrorFactory.ErrorBuilder()
							.formatMessage("When connecting with {0} Authentication, the {1} must be specified!",
									authScheme, AzureOAuthConfig.azureTenantProperty)
							.source(ErrorCategory.OAUTH)
							.setErrorCode(196611)
							.build());
		}

		// A grant type on the record wins over the OAuthGrantType property; the property is used
		// only when the record's value is blank.
		String grantType = record.get("GrantType");
		if (StringUtils.isBlank(grantType)) {
			grantType = props.getProperty("OAuthGrantType");
		}

		// Every grant type except REFRESH, a blank one included, sends a prompt parameter; for
		// example a record prompt of "Login" is sent as "login", and no prompt sends
		// "select_account".
		if (!StringUtils.equalsIgnoreCase(grantType, "REFRESH")) {
			String prompt = record.get("prompt");
			if (StringUtils.isBlank(prompt)) {
				prompt = "select_account";
			}
			record.put("param:prompt", prompt.toLowerCase());
		}

		// The CLIENT grant needs a tenant whatever the scheme, so it is checked separately from
		// the scheme test above, with the same error code 196611.
		if ((StringUtils.equalsIgnoreCase(grantType, "CLIENT"))
				&& StringUtils.isBlank(props.getProperty(AzureOAuthConfig.azureTenantProperty))) {
			throw ExceptionWrapper
					.wrap(new ErrorFactory.ErrorBuilder()
							.formatMessage("When using CLIENT OAuthGrantType, the {0} must be specified!",
									AzureOAuthConfig.azureTenantProperty)
							.source(ErrorCategory.OAUTH)
							.setErrorCode(196611)
							.build());
		}

		// The config is built before the grant-specific settings below, which write its redirect,
		// login and callback fields directly.
		final AzureOAuthConfig authorization = new AzureOAuthConfig(resource, record);
		// CLIENT, SAML_1 and password grants get no redirect or login URL; all others, including a
		// blank grant type, take both from the helper.
		if (!StringUtils.isBlank(grantType) && (StringUtils.equalsIgnoreCase(grantType, "CLIENT")
				|| StringUtils.equalsIgnoreCase(grantType, "SAML_1")
				|| StringUtils.equalsIgnoreCase(grantType, "password"))) {
			if ((StringUtils.equalsIgnoreCase(grantType, "SAML_1")
					|| StringUtils.equalsIgnoreCase(grantType, "password"))
					&& (StringUtils.isBlank(record.get("oauthclientid"))
							&& StringUtils.isBlank(props.getProperty("oauthclientid")))) {
				// The helper's client id is used only for SAML_1 and password and only when
				// neither the record nor the properties give one; CLIENT never gets this default.
				record.put("oauthclientid", helper.getClientId());
			}
		} else {
			authorization.redirectUrl = helper.getRedirectUrl();
			authorization.loginUrl = helper.getLoginUrl();
		}
		// iscdataapp is parsed with the UseCDataCallback value as its fallback, and that in turn
		// falls back to false, so iscdataapp wins whenever it is given.
		authorization.useCDataCallback = StringUtils.parseBoolean(record.get("iscdataapp"), StringUtils.parseBoolean(record.get("UseCDataCallback"), false));

		if (StringUtils.equalsIgnoreCase(grantType, "SAML_1")) {
			// User and password are copied from the properties only when the record lacks them, so
			// values already on the record take precedence.
			if (StringUtils.isBlank(record.get("user")) && !StringUtils.isBlank(props.getProperty("user"))) {
				record.put("user", props.getProperty("user"));
			}

			if (StringUtils.isBlank(record.get("password")) && !StringUtils.isBlank(props.getProperty("password"))) {
				record.put("password", props.getProperty("password"));
			}
			// Federation is resolved only when no STS URL is on the record yet; the SAML request
			// below relies on that URL.
			if (StringUtils.isBlank(record.get("wstrust_stsurl"))) {
				WsTrustLogin.resolveFederation(record, record, props.getConfig());
			}
			String assert_ = WsTrustLogin.requestSamlToken(record,
					record, props.getConfig());
			if (StringUtils.isBlank(assert_)) {
				throw ExceptionWrapper
						.wrap(new ErrorFactory.ErrorBuilder()
								.message("Failed to get ws-trust assertion.")
								.source(ErrorCategory.OAUTH)
								.setErrorCode(196612)
								.build());
			}
			// The assertion is URL-encoded and stored as the verifier that the token request
			// sends.
			record.put("verifier", StringUtils.urlEncode(assert_));
		}

		// These timing values must be on the record before setupJwtParams runs, because in offline
		// tests it reads OAuthJWTNotBeforeTime back from the record.
		record.put("OAuthJWTNotBeforeTime",
				props.getProperty("OAuthJWTNotBeforeTime"));
		record.put("OAuthJWTIssuedAt",
				props.getProperty("OAuthJWTIssuedAt"));
		record.put("OAuthJWTExpiration",
				props.getProperty("OAuthJWTExpiration"));

		// Set up JWT parameters for certificate-based Azure AD authentication
		if (StringUtils.equalsIgnoreCase(authScheme, "OAUTHJWT")
				|| StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")
				|| (StringUtils.contains(new String[] {
								"AzureServicePrincipal",
								"AzureAd",
								"oauth",
								"auto",
								"AzureADOpenID" },
								authScheme)
						&& !StringUtils.isBlank(props.getProperty("oauthjwtcert")))) {
			// OAUTHJWT and AzureServicePrincipalCert always get JWT parameters; the listed schemes
			// get them only when an oauthjwtcert property is set.
			setupJwtParams(props.getConfig(), record);
		}

		if (asyncMode) {
			authorization.startAuthorization(context, record);
			return null;
		} else {
			// Sync mode applies the property set to the config before requesting the token; only
			// the first result record is read, and an empty result raises 196612.
			authorization.applySettings(props);
			ColumnRecord[] res = authorization.requestToken(context, record);
			if (res.length > 0) {
				return res[0].get("OAuthAccessToken");
			}
			throw ExceptionWrapper.wrap(new ErrorFactory.ErrorBuilder()
					.message("Unable to retrieve access token.")
					.source(ErrorCategory.OAUTH)
					.setErrorCode(196612)
					.build());
		}
	}

	/**
	 * Gets the access token for a specific resource programmatically.
	 * This method triggers the authentication flow and returns the token string directly.
	 *
	 * @param props the connection properties (PropertySet)
	 * @param context the action context
	 * @return the access token for the specified resource
	 * @throws ActionException if authentication fails
	 */
	public String getTokenForResource(PropertySet props, ActionContext context) throws ActionException {
		ColumnRecord record = context.getRecord();
		AuthHelper helper = new AuthHelper();
		// The helper is initialized before doAuthenticate because that method may ask it for a
		// client id, redirect URL or login URL.
		helper.initialize(context, record, props);
		// Unlike authenticate, which takes the resource from the helper's auth value, this path
		// reads it from the AzureResource property.
		String resource = props.getProperty("AzureResource");
		return doAuthenticate(context, helper, record, props, resource, false);
	}

	private static void setupJwtParams(PropertySource connProps, ColumnRecord record)
			throws ActionException {
		// OAuthJWTIssuer wins over oauthclientid; the chosen value becomes the sub claim, the
		// issuer and the client_id parameter.
		String clientId = StringUtils.firstNonEmpty(
				connProps.getProperty("OAuthJWTIssuer"),
				connProps.getProperty("oauthclientid"));
		String authScheme = connProps.getProperty("authscheme");

		// skip to compute Not Before time claim in offline test
		boolean offlineTest = !StringUtils.isBlank(connProps
				.getProperty("HTTPTestFile"))
				|| !StringUtils.isBlank(connProps
						.getProperty("GenerateHTTPTestFile"));

		// Set JWT Access Token signature algorithm
		record.put("jwt_signature_algorithm", "RS256");
		// The x5t header carries the certificate thumbprint computed from the connection
		// properties.
		record.put("jwt_extraHeaderParams", "x5t");
		record.put("jwt_extraHeaderParamsValue", AuthHelper.computeThumbprint(connProps));

		// Offline runs take nbf from OAuthJWTNotBeforeTime and use a fixed jti, so recorded
		// requests repeat exactly. Otherwise nbf is the current time in seconds.
		String nbf = offlineTest ? record.get("OAuthJWTNotBeforeTime") : DateTimeValue.now().epoch() + "";
		// Claim names and values are stored at matching positions 0, 1 and 2 of two paired fields,
		// so the name at each position pairs with the value at the same position.
		record.put("jwt_extraClaimParams", "nbf", 0);
		record.put("jwt_extraClaimParamsValue", nbf, 0);

		String jti = offlineTest ? "offline-test-guid" : StringUtils.newUniqueId();
		record.put("jwt_extraClaimParams", "jti", 1);
		record.put("jwt_extraClaimParamsValue", jti, 1);

		record.put("jwt_extraClaimParams", "sub", 2);
		record.put("jwt_extraClaimParamsValue", clientId, 2);

		record.put("jwt_assertion_name", "client_assertion");

		// Without an OAuthJWTSubject the subject is "*".
		String certSubject = StringUtils.firstNonEmpty(
				connProps.getProperty("OAuthJWTSubject"),
				"*");
		record.put("jwt_cert_subject", certSubject);

		record.put("jwt_issuer", clientId);
		record.put("param:client_id", clientId);
		record.put(
				"param:client_assertion_type",
				"urn:ietf:params:oauth:client-assertion-type:jwt-bearer");

		// Use the client credentials grant for the CLIENT grant type or service principal schemes
		final String grantType = StringUtils.firstNonEmpty(
				record.get("GrantType"),
				connProps.getProperty("oauthgranttype"));
		// The client_credentials test comes first, so for example AzureServicePrincipalCert with a
		// CODE grant still gets client_credentials; only when it fails does a CODE grant or
		// AzureAD scheme raise 327683, and any other case leaves grant_type unset.
		if (StringUtils.equalsIgnoreCase(grantType, "CLIENT")
				|| StringUtils.contains(new String[] {"AzureServicePrincipal",
										"AzureServicePrincipalCert",
										"OAuthJWT" },
										authScheme)) {
			record.put("param:grant_type", "client_credentials");
		} else if (StringUtils.equalsIgnoreCase(grantType, "CODE")
				|| StringUtils.equalsIgnoreCase(authScheme, "AzureAD")) {
			throw ExceptionWrapper
					.wrap(new ErrorFactory.ErrorBuilder()
							.message("Azure AD certificate authentication is not supported for Authorization Code grant type. "
									+ "Set AuthScheme to AzureServicePrincipalCert to use certificate authentication with the Client Credentials grant type.")
							.source(ErrorCategory.OAUTH)
							.setErrorCode(327683)
							.build());
		}

		// Checked again here because schemes such as OAUTHJWT, or oauth with a certificate, reach
		// this point without passing the tenant checks in doAuthenticate.
		String tenantid = connProps.getProperty(AzureOAuthConfig.azureTenantProperty);
		if (StringUtils.isBlank(tenantid)) {
			throw ExceptionWrapper
					.wrap(new ErrorFactory.ErrorBuilder()
							.message("When connecting with Azure AD Certificate Authentication, the AzureTenant must be specified!")
							.source(ErrorCategory.OAUTH)
							.setErrorCode(196611)
							.build());
		}

		// The audience is the token endpoint for AzureEnvironment (GLOBAL by default) and the
		// tenant; version 2 is used only when OAuthEndpointVersion equals "2.0" ignoring case, so
		// "2" selects version 1.
		final String endpoint = AzureCloud.tokenEndpoint(
				StringUtils.firstNonEmpty(
						connProps.getProperty("AzureEnvironment"),
						"GLOBAL"),
				tenantid,
				StringUtils.equalsIgnoreCase(
						record.get("OAuthEndpointVersion"), "2.0") ? 2 : 1);
		record.put("jwt_audience", endpoint);
	}

	@Override
	public String getName() {
		return "";
	}

	public String getAuthValue(PropertySource connection, AuthHelper helper) {
		return helper.getAuthValue();
	}
}
