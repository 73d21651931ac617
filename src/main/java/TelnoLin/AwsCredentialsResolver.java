/*
 * Fills a ColumnRecord with the AWS access key, secret key, session token and related settings,
 * picking the source from the authscheme property, a credentials-file profile, a SAML identity
 * provider, an EC2 role provider or Cognito. resolveCredentials is the central path: it first
 * copies plain and profile-backed properties, then branches on the scheme. The fetch helpers cache
 * temporary keys back into the PropertySet under _accesskey, _secretkey, _sessiontoken and
 * _expires, and reuse them until isCredentialExpired reports less than 120 of expiry remaining.
 * assumeRole is a separate step that fetches role credentials, caches them under the same keys and
 * publishes a credentials token in the ActionContext attributes, while needsAssumeRole reports
 * whether a role has to be assumed.
 */
package TelnoLin;

import java.net.URISyntaxException;
import java.util.Vector;

/**
 * Resolves AWS credentials from connection properties, credentials files, and identity providers.
 */
public class AwsCredentialsResolver {
	/**
	 * Each name is copied under the same key, with the profile value first and the connection
	 * property second; no AWS-prefixed alias is tried for these.
	 */
	private static final String[] extraPropertyNames = new String[] { "MfaSerialNumber", "MfaToken", "TemporaryTokenDuration", "AwsExternalId", "AWSWebIdentityToken", "PageSize", "Timeout", "Location", "hidingrequest", "hidingresponse"};
	/**
	 * Each name is read first from the connection as "AWS" plus the name, so AWSAccessKey fills
	 * AccessKey, and only when that leaves the target empty is the profile or the plain property
	 * used.
	 */
	private static final String[] standardPropertyNames = new String[] { "AccessKey", "SecretKey", "Region", "RoleARN", "PrincipalARN", "UseVirtualHosting" };
	/**
	 * One lock shared across all connections; it serializes EC2 and Cognito refreshes so that only
	 * one thread fetches while the cache is stale.
	 */
	private static final Object lock = new Object();

	/**
	 * Resolves and stores AWS credentials from a connection.
	 */
	public static void applyCredentials(ColumnRecord result, Connection connection) throws ActionException {
		applyCredentials(result, new ConnectionProperties(connection));
	}

	/**
	 * Resolves and stores AWS credentials from a property set.
	 */
	public static void applyCredentials(ColumnRecord result, PropertySet props) throws ActionException {
		// Query defaults from the connection config go into the record first, and
		// resolveCredentials then writes its values on top of them.
		QueryUtils.applyQueryDefaults(result, props.getConfig());
		resolveCredentials(result, props);
	}

	/**
	 * Resolves credentials from a connection.
	 */
	public static void resolveCredentials(ColumnRecord result, Connection connection) throws ActionException {
		resolveCredentials(result, new ConnectionProperties(connection));
	}

	/**
	 * Resolves credentials and fills the result record with final AWS settings.
	 */
	public static void resolveCredentials(ColumnRecord result, PropertySet props) throws ActionException {
		String authScheme = props.getProperty("authscheme");
		// Null when no credentials file is configured or implied by the scheme; throws when the
		// named profile is absent.
		CredentialsFile.CredentialsProfile credentialsProfile = loadCredentialsProfile(props);

		for (String propertyName : standardPropertyNames) {
			// Passing a null profile means that only the AWS-prefixed connection property is
			// consulted in this step.
			copyCredentialProperty(props, null, result, "AWS" + propertyName, propertyName);
			// The resulting precedence is the AWS-prefixed connection property, then the profile's
			// plain name, then the plain connection property.
			if (StringUtils.isEmpty(result.get(propertyName))) {
				copyCredentialProperty(props, credentialsProfile, result, propertyName, propertyName);
			}
		}

		for (String propertyName : extraPropertyNames) {
			copyCredentialProperty(props, credentialsProfile, result, propertyName);
		}

		// An empty override is turned into null, so the record receives null rather than an empty
		// string.
		String endpointOverride = StringUtils.defaultIfEmpty(props.getProperty("STSEndpointOverride"), null);
		if (endpointOverride != null) {
			endpointOverride = prefixEndpointScheme(endpointOverride, "https://");
		}
		result.set("STSEndpointOverride", endpointOverride);

		// Keycloak is handled as web identity: the OAuth access token becomes the web identity
		// token, and the flag set here makes useWebIdentity true below.
		if (StringUtils.equalsIgnoreCase(authScheme, "Keycloak")) {
			result.set("UseWebIdentityCredentials", "true");
			copyCredentialProperty(props, null, result, "oauthaccesstoken", "AWSWebIdentityToken");
		}

		if (!StringUtils.isEmpty(props.getProperty("_role_session_name"))) {
			result.set("_role_session_name", props.getProperty("_role_session_name"));
		}

		// Registers a CONTAINS matcher on the record for the ExpiredTokenException value at
		// /json/__type.
		StringUtils.addResponseMatchers(result, new String[0], new String[0], new String[] { "/json/__type" }, new String[] { "ExpiredTokenException" }, "CONTAINS");

		// Resolved before branching, because the SAML branch is chosen by this type.
		IdentityProviderType federationType = IdentityProviderResolver.resolveType(props);
		// When this is true, the EC2 fetch runs even if a role would be assumed, and the cached
		// underscore keys do not overwrite the record at the end.
		boolean useOriginalCredentials = StringUtils.toBoolean(result.get("UseOriginalCredentials"), false);
		// The UseEC2Roles flag takes the profile value over the connection property, as
		// getCredentialFlag does.
		boolean useEC2Roles = (StringUtils.equalsIgnoreCase(authScheme, "AwsEC2Roles") || ( getCredentialFlag(props, credentialsProfile, "UseEC2Roles", false))) ? true : false;
		boolean useWebIdentity = (StringUtils.equalsIgnoreCase(authScheme, "AwsWebIdentity") || (StringUtils.toBoolean(result.get("UseWebIdentityCredentials"), false))) ? true : false;

		// The EC2 and web identity modes skip all the static-key checks in the else branch.
		if (useEC2Roles || useWebIdentity) {
			// When a role is needed and assumeRole has already cached a session token, the
			// instance fetch is skipped and the final block copies those cached role keys instead,
			// unless original credentials are requested.
			boolean useAssumeRole = needsAssumeRole(props) && !StringUtils.isEmpty(props.getProperty("_sessiontoken"));
			if (useOriginalCredentials || !useAssumeRole) {
				result.set("Ec2Credentials", "true");
				RoleCredentialsProvider rolesProvider = useEC2Roles ? new Ec2RolesCredentialsProvider() : new Ec2CredentialsProvider();
				fetchEc2Credentials(props, result, rolesProvider);
			}
		} else {
			// For SAML federation the token duration is carried over and the keys come from
			// loadSamlCredentials, which may refresh the cache.
			if (federationType == IdentityProviderType.OKTA
					|| federationType == IdentityProviderType.ADFS
					|| federationType == IdentityProviderType.AZURE_AD
					|| federationType == IdentityProviderType.PING_FEDERATE) {
				if (!StringUtils.isEmpty(getCredentialValue(props, credentialsProfile, "TemporaryTokenDuration"))) {
					result.set("Duration", getCredentialValue(props, credentialsProfile, "TemporaryTokenDuration"));
				}

				result.set("TemporaryCredentials", "true");
				loadSamlCredentials(props, result);
			} else if (StringUtils.equalsIgnoreCase(authScheme, "AwsCognitoBasic") || StringUtils.equalsIgnoreCase(authScheme, "AwsCognitoSrp")) {
				// Only the cached underscore properties are refreshed here; the final block of
				// this method copies them into the record.
				fetchCognitoCredentials(props);
			} else if (!StringUtils.equalsIgnoreCase(authScheme, "AwsDataZoneIDC") && !StringUtils.equalsIgnoreCase(authScheme, "EKSPodIdentity")) {
				// Static keys, falling back to the user and password properties
				boolean isRolesAnywhere = StringUtils.equalsIgnoreCase(authScheme, "AwsIAMRolesAnywhere");
				// Roles Anywhere may leave both keys empty, but every other static scheme throws
				// when neither the record nor user or password supplies a key.
				if (StringUtils.isEmpty(result.get("AccessKey")) && !StringUtils.isEmpty(props.getProperty("user"))) {
					result.set("AccessKey", props.getProperty("user"));
				} else if (StringUtils.isEmpty(result.get("AccessKey")) && !isRolesAnywhere) {
					throw CredentialException.createConfigError("An Access Key must be specified.");
				}

				if (StringUtils.isEmpty(result.get("SecretKey")) && !StringUtils.isEmpty(props.getProperty("password"))) {
					result.set("SecretKey", props.getProperty("password"));
				} else if (StringUtils.isEmpty(result.get("SecretKey")) && !isRolesAnywhere) {
					throw CredentialException.createConfigError("A Secret Key must be specified.");
				}

				// SecurityToken takes priority over AwsSessionToken, and either one marks the
				// credentials as temporary.
				if (!StringUtils.isEmpty(getCredentialValue(props, credentialsProfile, "SecurityToken"))) {
					result.set("SecurityToken", getCredentialValue(props, credentialsProfile, "SecurityToken"));
					result.set("TemporaryCredentials", "true");
				} else if (!StringUtils.isEmpty(StringUtils.defaultIfEmpty(getCredentialValue(props, credentialsProfile, "AwsSessionToken"), props.getProperty("AwsSessionToken")))) {
					// The profile's AwsSessionToken wins; the plain connection property is used
					// only when the profile gives nothing.
					result.set("SecurityToken", StringUtils.defaultIfEmpty(getCredentialValue(props, credentialsProfile, "AwsSessionToken"), props.getProperty("AwsSessionToken")));
					result.set("TemporaryCredentials", "true");
				}

				if (!StringUtils.isEmpty(getCredentialValue(props, credentialsProfile, "MfaSerialNumber"))) {
					// The target key here is MfaSerial, while the earlier loop has already copied
					// the same value under MfaSerialNumber.
					result.set("MfaSerial", getCredentialValue(props, credentialsProfile, "MfaSerialNumber"));
				}

				if (!StringUtils.isEmpty(getCredentialValue(props, credentialsProfile, "MfaToken"))) {
					result.set("MfaToken", getCredentialValue(props, credentialsProfile, "MfaToken"));
				}

				if (!StringUtils.isEmpty(getCredentialValue(props, credentialsProfile, "TemporaryTokenDuration"))) {
					result.set("Duration", getCredentialValue(props, credentialsProfile, "TemporaryTokenDuration"));
				}
			}
		}
		if (!StringUtils.isEmpty(props.getProperty("ServerSideEncryption"))) {
			result.set("ServerSideEncryption", props.getProperty("ServerSideEncryption"));
		}

		// Cached temporary keys from the EC2, SAML, Cognito or assumeRole paths overwrite any
		// static keys set above, unless original credentials were requested.
		if (!useOriginalCredentials) {
			if (!StringUtils.isEmpty(props.getProperty("_accesskey"))) {
				result.set("AccessKey", props.getProperty("_accesskey"));
			}

			if (!StringUtils.isEmpty(props.getProperty("_secretkey"))) {
				result.set("SecretKey", props.getProperty("_secretkey"));
			}

			if (!StringUtils.isEmpty(props.getProperty("_sessiontoken"))) {
				result.set("SecurityToken", props.getProperty("_sessiontoken"));
			}
		}
	}

	/**
	 * Loads the AWS credentials profile used by the connection.
	 */
	public static CredentialsFile.CredentialsProfile loadCredentialsProfile(PropertySet props) throws ActionException {
		String credentialsFile = props.getProperty("AWSCredentialsFile");
		String authScheme = props.getProperty("authscheme");
		// The home-directory default applies only to the AWSCredentialsFile scheme; for every
		// other scheme, no file setting means no profile.
		if (StringUtils.isEmpty(credentialsFile) && StringUtils.equalsIgnoreCase(authScheme, "AWSCredentialsFile")) {
			credentialsFile = StringUtils.getSystemProperty("user.home", null);
			if (!StringUtils.isEmpty(credentialsFile)) {
				if (credentialsFile.indexOf("/") > -1) {
					credentialsFile = credentialsFile + (credentialsFile.endsWith("/") ? "" : "/") + ".aws/credentials";
				} else {
					credentialsFile = credentialsFile + (credentialsFile.endsWith("\\") ? "" : "\\") + ".aws\\credentials";
				}
			}
		}

		if (StringUtils.isEmpty(credentialsFile)) {
			return null;
		} else {
			// The profile name defaults to "default", and a missing profile throws instead of
			// returning null.
			String credentialsProfile = StringUtils.defaultIfEmpty(props.getProperty("AWSCredentialsFileProfile"), "default");
			CredentialsFile awsCredFile = new CredentialsFile(credentialsFile);
			if (!awsCredFile.getProfiles().containsKey(credentialsProfile)) {
				throw ExceptionWrapper.wrap(new ErrorFactory("Couldn't find any configurations for profile [" + credentialsProfile + "]."));
			} else {
				return awsCredFile.getProfiles().get(credentialsProfile);
			}
		}
	}

	/**
	 * A non-null profile value wins even when it is empty; otherwise the connection property is
	 * returned, which may be null.
	 */
	private static String getCredentialValue(PropertySet props, CredentialsFile.CredentialsProfile credentialsProfile, String propertyName) {
		if (credentialsProfile != null && credentialsProfile.getValue(propertyName) != null) {
			return credentialsProfile.getValue(propertyName);
		}
		return props.getProperty(propertyName);
	}

	/**
	 * Uses the same precedence as getCredentialValue: a non-null profile value is parsed with the
	 * default as fallback, and otherwise the connection's boolean property is read.
	 */
	private static boolean getCredentialFlag(PropertySet props, CredentialsFile.CredentialsProfile credentialsProfile, String propertyName, boolean defaultValue) throws ActionException {
		if (credentialsProfile != null && credentialsProfile.getValue(propertyName) != null) {
			return StringUtils.toBoolean(credentialsProfile.getValue(propertyName), defaultValue);
		}
		return props.getBooleanProperty(propertyName, defaultValue);
	}

	private static void copyCredentialProperty(PropertySet props, CredentialsFile.CredentialsProfile credentialsProfile, ColumnRecord result, String propertyName) throws ActionException {
		copyCredentialProperty(props, credentialsProfile, result, propertyName, propertyName);
	}

	/**
	 * Unlike getCredentialValue, an empty profile value falls through to the connection property,
	 * and when both are empty the target is left untouched instead of being cleared.
	 */
	private static void copyCredentialProperty(PropertySet props, CredentialsFile.CredentialsProfile credentialsProfile, ColumnRecord result, String sourcePropertyName, String targetPropertyName) throws ActionException {
		if (credentialsProfile != null && !StringUtils.isEmpty(credentialsProfile.getValue(sourcePropertyName))) {
			result.set(targetPropertyName, credentialsProfile.getValue(sourcePropertyName));
		} else if (!StringUtils.isEmpty(props.getProperty(sourcePropertyName))) {
			result.set(targetPropertyName, props.getProperty(sourcePropertyName));
		}
	}

	private static void fetchEc2Credentials(PropertySet connection, ColumnRecord result, RoleCredentialsProvider provider) throws ActionException {
		// Double-checked expiry: the unlocked test avoids contention while the cache is fresh, and
		// the test inside the lock stops a second waiting thread from fetching again after the
		// first one has refreshed.
		if (isCredentialExpired(connection)) {
			synchronized(lock) {
				if (isCredentialExpired(connection)) {
					// Keep-alive is forced off for the fetch and restored only when it had a
					// value, so an originally empty setting stays "false" afterwards.
					String keepAlive = result.get("usehttpkeepalive");
					result.set("usehttpkeepalive", "false");
					// The cast requires the property set's config to be a Connection; any other
					// type fails with ClassCastException.
					provider.fetch((Connection)connection.getConfig(), result);
					if (!StringUtils.isEmpty(keepAlive)) {
						result.set("usehttpkeepalive", keepAlive);
					}

					// An empty session token counts as failure and throws before any cached value
					// is replaced.
					if (StringUtils.isEmpty(provider.getSessionToken())) {
						throw CredentialException.create("Unable to get Amazon EC2 credentials. Please make sure a Role is configured.");
					}

					connection.setProperty("_accesskey", provider.getAccessKeyId());
					connection.setProperty("_secretkey", provider.getSecretAccessKey());
					connection.setProperty("_sessiontoken", provider.getSessionToken());
					// isCredentialExpired later parses _expires with the pattern
					// yyyy-MM-dd'T'HH:mm:ssZ.
					connection.setProperty("_expires", provider.getExpiration());
				}
			}
		}

		// Reads from the cache, so while the cache is fresh the record gets the stored keys
		// without a fetch.
		result.set("AccessKey", connection.getProperty("_accesskey"));
		result.set("SecretKey", connection.getProperty("_secretkey"));
		result.set("SecurityToken", connection.getProperty("_sessiontoken"));
	}

	/**
	 * Returns whether the connection should request temporary role credentials.
	 */
	public static boolean needsAssumeRole(Connection connection) {
		return needsAssumeRole(new ConnectionProperties(connection));
	}

	/**
	 * Returns whether the property set should request temporary role credentials.
	 */
	public static boolean needsAssumeRole(PropertySet props) {
		// A null or empty scheme becomes "", which falls through to the general checks below.
		String authScheme = StringUtils.defaultIfEmpty(props.getProperty("authscheme"), "").toLowerCase();
		// The Okta and ADFS schemes never assume a role, while DataZone IDC and EKS Pod Identity
		// always do.
		if (StringUtils.contains(new String[] { "awsokta", "awsadfs" }, authScheme, true)) {
			return false;
		} else if (StringUtils.equalsIgnoreCase("AwsDataZoneIDC", authScheme)) {
			return true;
		} else if (StringUtils.equalsIgnoreCase("EKSPodIdentity", authScheme)) {
			return true;
		} else {
			try {
				// A failure while resolving the provider type is ignored and treated the same as
				// no federation.
				if (IdentityProviderResolver.resolveType(props) != IdentityProviderType.NONE) {
					return false;
				}
			} catch (ActionException ignored) {
			}

			CredentialsFile.CredentialsProfile credentialsProfile = null;

			try {
				// A missing profile is ignored here, so the decision still runs on connection
				// properties alone.
				credentialsProfile = loadCredentialsProfile(props);
			} catch (ActionException ignored) {
			}

			// The role ARN can come from AWSRoleARN, profile first then connection, or from the
			// plain RoleARN connection property.
			boolean isRoleArnProvided = !StringUtils.isEmpty(StringUtils.defaultIfEmpty(getCredentialValue(props, credentialsProfile, "AWSRoleARN"), props.getProperty("RoleARN")));
			if (isRoleArnProvided) {
				if (StringUtils.equalsIgnoreCase("awsrootkeys", authScheme)) {
					return false;
				}

				if (StringUtils.equalsIgnoreCase("AwsWebIdentity", authScheme) && !StringUtils.isEmpty(props.getProperty("AWSWebIdentityToken"))) {
					return false;
				}
			} else if (StringUtils.equalsIgnoreCase("TemporaryCredentials", authScheme)) {
				return false;
			}

			// With both an MFA serial and a token set, a role is always assumed; otherwise it is
			// assumed only when a role ARN was given. For example, RoleARN set with no scheme and
			// no MFA returns true, while RoleARN set with scheme AwsRootKeys has already returned
			// false.
			return (StringUtils.isEmpty(props.getProperty("MfaSerialNumber")) || StringUtils.isEmpty(props.getProperty("MfaToken"))) ? isRoleArnProvided : true;
		}
	}

	/**
	 * Assumes the configured role and stores the temporary credentials in the action context.
	 */
	public static void assumeRole(ActionContext context, Connection connection, ColumnRecord requestResult) throws ActionException {
		assumeRole(context, new ConnectionProperties(connection), requestResult);
	}

	/**
	 * Assumes the configured role; the flag controls whether the context is switched afterwards.
	 */
	public static void assumeRole(ActionContext context, Connection connection, ColumnRecord requestResult, boolean replaceCurrentContext) throws ActionException {
		assumeRole(context, new ConnectionProperties(connection), requestResult, replaceCurrentContext);
	}

	/**
	 * Assumes the configured role and stores the temporary credentials in the action context.
	 */
	public static void assumeRole(ActionContext context, PropertySet props, ColumnRecord requestResult) throws ActionException {
		assumeRole(context, props, requestResult, true);
	}

	/**
	 * Assumes the configured role; the flag controls whether the context is switched afterwards.
	 */
	public static void assumeRole(ActionContext context, PropertySet props, ColumnRecord requestResult, boolean switchContext) throws ActionException {
		TemporaryCredentialSet credentials;
		String credentialsToken;
		// Roles Anywhere builds the credential set itself and passes no provider, so its token is
		// always the formatted underscore string.
		if (StringUtils.equalsIgnoreCase(props.getProperty("authscheme"), "AwsIAMRolesAnywhere")) {
			RolesAnywhereCredentials rolesAnywhereCredentials = RolesAnywhereSession.create((Connection)props.getConfig(), RolesAnywhereConfig.fromConnection((Connection)props.getConfig()));
			credentials = new TemporaryCredentialSet(rolesAnywhereCredentials.getRoleArn(), rolesAnywhereCredentials.getAccessKeyId(), rolesAnywhereCredentials.getSecretAccessKey(), rolesAnywhereCredentials.getSessionToken(), rolesAnywhereCredentials.getExpiration().toString());
			credentialsToken = buildCredentialsToken(credentials, null);
		} else {
			// The provider gets its own record from the context, merged with requestResult, and
			// not the request record itself.
			ColumnRecord assumeRoleProviderResult = context.createResult();
			StringUtils.mergeInto(requestResult, assumeRoleProviderResult, false);
			// Role ARN precedence is RoleARN then AWSRoleARN from the merged record, then RoleARN
			// then AWSRoleARN from the connection properties.
			String roleArn = StringUtils.defaultIfEmpty(StringUtils.defaultIfEmpty(assumeRoleProviderResult.get("RoleARN"), assumeRoleProviderResult.get("AWSRoleARN")), StringUtils.defaultIfEmpty(props.getProperty("RoleARN"), props.getProperty("AWSRoleARN")));
			assumeRoleProviderResult.set("RoleARN", roleArn);
			assumeRoleProviderResult.set("TemporaryCredentials", "true");

			RoleCredentialsProvider assumeProvider;
			// With no role ARN anywhere, the default provider is used in place of an assume-role
			// call.
			if (!StringUtils.isEmpty(roleArn)) {
				assumeProvider = new AssumeRoleCredentialsProvider();
			} else {
				assumeProvider = new DefaultRoleCredentialsProvider();
			}

			assumeProvider.fetch((Connection)props.getConfig(), assumeRoleProviderResult);
			credentials = new TemporaryCredentialSet(roleArn, assumeProvider.getAccessKeyId(), assumeProvider.getSecretAccessKey(), assumeProvider.getSessionToken(), assumeProvider.getExpiration());
			credentialsToken = buildCredentialsToken(credentials, assumeProvider);
		}

		// Storing under the underscore keys lets the final block of resolveCredentials apply these
		// keys on later resolutions.
		storeCredentials(props, credentials);
		String expiresIn = credentials.getExpiresIn();
		// The expiry hint is set only when available, while the token attribute is always set.
		if (expiresIn != null) {
			context.getAttributes().set("credentialsexpiresin", expiresIn);
		}
		context.getAttributes().set("credentialstoken", credentialsToken);
		if (switchContext) {
			context.switchContext();
		}
	}

	private static String buildCredentialsToken(TemporaryCredentialSet credentials, RoleCredentialsProvider provider) throws ActionException {
		String accessKey = credentials.getAccessKeyId();
		String secretKey = credentials.getSecretAccessKey();
		String sessionToken = credentials.getSessionToken();
		String expires = credentials.getExpiration();
		// Fails only when all four values are empty, so a partial set still yields a token.
		if (StringUtils.isEmpty(accessKey) && StringUtils.isEmpty(secretKey) && StringUtils.isEmpty(sessionToken) && StringUtils.isEmpty(expires)) {
			throw CredentialException.create("Unable to retrieve temporary credentials with Role: [{0}].", new Object[] { credentials.getRoleArn() });
		} else if (provider instanceof AssumeRoleCredentialsProvider) {
			// The assume-role provider supplies its own token; every other case uses the joined
			// form, for example _accesskey=A;_secretkey=S;_sessiontoken=T;_expires=E.
			return ((AssumeRoleCredentialsProvider)provider).getCredentialsToken();
		} else {
			return StringUtils.format("_accesskey={0};_secretkey={1};_sessiontoken={2};_expires={3}", true, new String[] { accessKey, secretKey, sessionToken, expires });
		}
	}

	private static void storeCredentials(PropertySet props, TemporaryCredentialSet credentials) {
		props.setProperty("_accesskey", credentials.getAccessKeyId());
		props.setProperty("_secretkey", credentials.getSecretAccessKey());
		props.setProperty("_sessiontoken", credentials.getSessionToken());
		props.setProperty("_expires", credentials.getExpiration());
	}

	private static String prefixEndpointScheme(String value, String schemePrefix) throws ActionException {
		try {
			if (StringUtils.isEmpty(new UriValue(value).getScheme())) {
				return !StringUtils.endsWith(schemePrefix, "://", false) ? new UriValue(schemePrefix + "://" + value).toUriString() : new UriValue(schemePrefix + value).toUriString();
			} else {
				return value;
			}
		} catch (URISyntaxException e) {
			// URI parse failures surface as a wrapped ActionException.
			throw ExceptionWrapper.wrap((Throwable) e);
		}
	}

	private static void loadSamlCredentials(PropertySet props, ColumnRecord result) throws ActionException {
		boolean isExpired = isCredentialExpired(props);
		EngineLogger logger = props.getConfig().getLogger();
		// While the cache is fresh, no provider is contacted and only the cached keys are copied
		// into the record at the end.
		if (isExpired) {
			IdentityProviderResolver.configure(props, result);
			IdentityProviderType providerType = IdentityProviderResolver.resolveType(props);
			String samlResponse = null;
			// Okta, ADFS and PingFederate return the assertion directly, while for Azure AD the
			// embedded OAuth flow leaves it in the record under Token or OAuthAccessToken.
			if (providerType == IdentityProviderType.OKTA) {
				OktaSamlProvider oktaSamlProvider = new OktaSamlProvider(props);
				samlResponse = oktaSamlProvider.fetchSamlAssertion(null);
			} else if (providerType == IdentityProviderType.ADFS) {
				AdfsSamlProvider adfsSamlProvider = new AdfsSamlProvider(props, "urn:amazon:webservices");
				samlResponse = adfsSamlProvider.fetchSamlAssertion(null);
			} else if (providerType == IdentityProviderType.AZURE_AD) {
				OAuthHelper2.applyEmbeddedOAuth(props, result, null, null);
				samlResponse = StringUtils.defaultIfEmpty(result.get("Token"), result.get("OAuthAccessToken"));
			} else if (providerType == IdentityProviderType.PING_FEDERATE) {
				PingFederateSamlProvider pingFederateSamlProvider = new PingFederateSamlProvider(props, props.getProperty("SSOExchangeUrl"));
				samlResponse = pingFederateSamlProvider.fetchSamlAssertion(null);
			}

			if (StringUtils.isEmpty(samlResponse)) {
				throw CredentialException.create("Unable to retrieve the SAML response from the {0} identity provider.", new Object[] { IdentityProviderResolver.typeName(providerType) });
			} else {
				result.set("SamlAssertion", samlResponse);
				// The ARNs are parsed from the assertion when either one is missing; both must be
				// set to skip this step.
				if (StringUtils.isEmpty(result.get("RoleARN")) || StringUtils.isEmpty(result.get("PrincipalARN"))) {
					if (logger != null) {
						logger.log(5, ErrorCodes.GENERAL, "The AWSPrincipalARN or AWSRoleARN connection property is empty. Trying to extract them from the SAML response.");
					}

					// The assertion is Base64-decoded before it is parsed as XML.
					Vector<String[]> arns = parseSamlRoleArns(StringUtils.decodeBase64(samlResponse));
					// Any count other than exactly one throws, including zero pairs.
					if (arns.size() != 1) {
						if (logger != null) {
							logger.log(5, ErrorCodes.GENERAL, "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.");
						}

						throw ExceptionWrapper.wrap(new ErrorFactory("Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually."));
					}

					// parseSamlRoleArns orders each pair with the role first and the provider
					// second.
					result.set("RoleARN", arns.get(0)[0]);
					result.set("PrincipalARN", arns.get(0)[1]);
				}

				RoleCredentialsProvider jitProvider;
				// UseLakeFormation selects the Lake Formation provider instead of STS; either one
				// receives the record holding the assertion and the ARNs.
				if (props.getBooleanProperty("UseLakeFormation", false)) {
					jitProvider = new LakeFormationCredentialsProvider();
				} else {
					jitProvider = new StsCredentialsProvider();
				}

				jitProvider.fetch((Connection)props.getConfig(), result);
				// An empty session token is a failure, so the cache is left unchanged.
				if (StringUtils.isEmpty(jitProvider.getSessionToken())) {
					throw CredentialException.create("Unable to retrieve temporary credentials with Role: [{0}].", new Object[] { result.get("RoleARN") });
				}

				props.setProperty("_accesskey", jitProvider.getAccessKeyId());
				props.setProperty("_secretkey", jitProvider.getSecretAccessKey());
				props.setProperty("_sessiontoken", jitProvider.getSessionToken());
				props.setProperty("_expires", jitProvider.getExpiration());
			}
		}

		result.set("AccessKey", props.getProperty("_accesskey"));
		result.set("SecretKey", props.getProperty("_secretkey"));
		result.set("SecurityToken", props.getProperty("_sessiontoken"));
	}

	/**
	 * Returns whether the cached AWS credentials are missing or close to expiration.
	 */
	public static boolean isCredentialExpired(PropertySet connection) throws ActionException {
		return isExpiredAt(connection, "yyyy-MM-dd'T'HH:mm:ssZ");
	}

	private static boolean isExpiredAt(PropertySet connection, String format) throws ActionException {
		// A missing _expires counts as expired, which forces the first fetch.
		if (StringUtils.isEmpty(connection.getProperty("_expires"))) {
			return true;
		} else {
			// The pattern comes from the caller: the ISO pattern for the EC2 and SAML paths,
			// "UNIX" for the Cognito path.
			DateTimeValue expires = DateTimeValue.parse(connection.getProperty("_expires"), format);
			DateTimeValue now = DateTimeValue.now();
			// Expired means fewer than 120 remain between the two epoch values; for example,
			// expiry 1000 and now 900 give 100, which is below 120, so the result is true.
			return expires.epoch() - now.epoch() < 120L;
		}
	}

	private static Vector<String[]> parseSamlRoleArns(String samlResponse) throws ActionException {
		Vector<String[]> arns = new Vector();
		XPathDocument doc = new XPathDocument(null);
		doc.load(samlResponse);
		String xpath = null;
		// The first of the two Response root prefixes found becomes the base path, and if neither
		// exists the parse fails.
		for (String xp : new String[] { "/samlp:Response", "/saml2p:Response" }) {
			if (doc.exists(xp)) {
				xpath = xp;
				break;
			}
		}

		if (StringUtils.isEmpty(xpath)) {
			throw ExceptionWrapper.wrap(new ErrorFactory("Getting Arn is failed. The XPath is not found."));
		}

		int i = 0;
		boolean found = false;
		// After this selection, nodeCount gives the number of AttributeStatement nodes to scan.
		doc.select(xpath + "/Assertion/AttributeStatement");
		int countAttributeStatement = doc.nodeCount();

		// Get the number of AttributeStatement node
		for (i = 0; i < countAttributeStatement; ++i) {
			// Selection indices are 1-based, hence i + 1.
			doc.select(xpath + "/Assertion/AttributeStatement/[" + (i + 1) + "]");
			int countAttribute = doc.attributeCount();

			// Find the Attribute name=`https://aws.amazon.com/SAML/Attributes/Role` in the AttributeStatement Element
			for (int j = 0; j < countAttribute; j++) {
				// Name and value are compared ignoring case, and the first match ends both loops,
				// leaving i at the matching statement.
				if (StringUtils.equalsIgnoreCase("Name", doc.attributeName(j)) && StringUtils.equalsIgnoreCase("https://aws.amazon.com/SAML/Attributes/Role", doc.attributeValue(j))) {
					found = true;
					break;
				}
			}

			if (found) {
				break;
			}
		}

		if (!found) {
			throw ExceptionWrapper.wrap(new ErrorFactory("Getting Arn failed. The Arn Attribute was not found."));
		}

		// Selects the matching statement again; its node count is the number of values to read.
		doc.select(xpath + "/Assertion/AttributeStatement/[" + (i + 1) + "]");
		int countAttributeValue = doc.nodeCount();
		for (int k = 0; k < countAttributeValue; k++) {

			// Get the Arn(s) of Role and Provider
			doc.select(xpath + "/Assertion/AttributeStatement/[" + (i + 1) + "]/[" + (k + 1) + "]");
			String arn = doc.text();
			// Each value must hold exactly two comma-separated ARNs, and any other count throws.
			String[] roleAndProvider = StringUtils.split(arn, ",");
			if (roleAndProvider == null || roleAndProvider.length != 2) {
				throw ExceptionWrapper.wrap(new ErrorFactory("Getting Arn failed. The Arn format is incorrect. arns:" + arn));
			}

			String[] chk = null;
			// Either order is accepted: role then provider is kept as is, and provider then role
			// is swapped.
			if (roleAndProvider[0].contains(":role") && roleAndProvider[1].contains(":saml-provider")) {
				chk = roleAndProvider;
			} else if (roleAndProvider[1].contains(":role") && roleAndProvider[0].contains(":saml-provider")) {
				chk = new String[] { roleAndProvider[1], roleAndProvider[0] };
			}

			// Pairs in which neither order pairs a role with a saml-provider are dropped without
			// error, which can leave the list empty.
			if (chk != null) {
				arns.add(chk);
			}
		}

		return arns;
	}

	private static void fetchCognitoCredentials(PropertySet connection) throws ActionException {
		// Uses the same double-checked refresh as the EC2 path, but expiry is parsed with the UNIX
		// format and no record is touched here.
		if (isExpiredAt(connection, "UNIX")) {
			synchronized(lock) {
				if (isExpiredAt(connection, "UNIX")) {
					CognitoCredentialsProvider provider = new CognitoCredentialsProvider(connection);
					provider.fetch();
					if (StringUtils.isEmpty(provider.getSessionToken())) {
						throw CredentialException.create("Unable to retrieve the temporary AWS credentials from AWS Cognito.");
					}

					connection.setProperty("_accesskey", provider.getAccessKeyId());
					connection.setProperty("_secretkey", provider.getSecretAccessKey());
					connection.setProperty("_sessiontoken", provider.getSessionToken());
					connection.setProperty("_expires", provider.getExpiration());
				}
			}
		}
	}
}
