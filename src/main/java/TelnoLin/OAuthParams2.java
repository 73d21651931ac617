/*
 * Fills the OAuth inputs of a request from the connection record, parses the connection's list of
 * extra parameters, and derives the grant type and the PKCE flag. copyConnectionOAuthSettings can
 * store case-sensitive extra parameters in the context, and createOAuthParams reads them back to
 * build the OAuthParams object, so the first must run before the second for those parameters to
 * count. mergeOAuthParams combines the OAuthParam: inputs and the scope with an OAuth object's
 * existing parameters. setOAuthParam writes one extra parameter into the context under a prefixed
 * or an alphanumeric name.
 */
package TelnoLin;

import java.util.Enumeration;
import java.util.Hashtable;

public class OAuthParams2 {

	/**
	 * TRUE if extra OAuth parameters must be passed to the request.
	 */
	public static boolean isPushExtraOAuthParams(ActionContext context) throws XcoreException {
		return StringUtils.toBoolean(context.getProperty("PushExtraOAuthParams"), true);
	}

	/**
	 * TRUE if extra OAuth parameters do not get the OAuthParam: prefix,
	 * but are stored under an alphanumeric form of the parameter name.
	 */
	public static boolean isExtraOAuthParamAlphanumericNames(ActionContext context) throws XcoreException {
		return StringUtils.toBoolean(context.getProperty("ExtraOAuthParamAlphanumericNames"), false);
	}

	/**
	 * Copy OAuth settings from connection.
	 */
	public static void copyConnectionOAuthSettings(
		ActionContext context, ColumnRecord inputs)
	throws XcoreException {
		// The connection record comes from the "language.service" service under "_connection";
		// when it is null the method changes nothing.
		ConnectionContext2 service = (ConnectionContext2)context.getService("language.service");
		ColumnRecord connection = service.getRecord("_connection");

		if (connection != null) {
			// Unlike the fields below, connectionobject is copied every time and replaces any
			// value already in the inputs.
			inputs.setValue("connectionobject", connection.getValue("connectionobject"));

			// An explicit input wins, then the connection's value, and "1.0" only when both are
			// empty. Example: both empty gives "1.0"; input empty and connection "2.0" gives
			// "2.0".
			if (StringUtils.isEmpty(inputs.getValue("OAuthVersion")) && !StringUtils.isEmpty(connection.getValue("OAuthVersion"))) {
				inputs.setValue("OAuthVersion", connection.getValue("OAuthVersion"));
			} else if (StringUtils.isEmpty(inputs.getValue("OAuthVersion"))) {
				inputs.setValue("OAuthVersion", "1.0"); // default value
			}
			// Each block below copies a field only when the input is empty and the connection
			// value is not, so values given in the request always take precedence.
			if (StringUtils.isEmpty(inputs.getValue("OAuthAccessToken")) && !StringUtils.isEmpty(connection.getValue("OAuthAccessToken"))) {
				inputs.setValue("OAuthAccessToken", connection.getValue("OAuthAccessToken"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthRefreshToken")) && !StringUtils.isEmpty(connection.getValue("OAuthRefreshToken"))) {
				inputs.setValue("OAuthRefreshToken", connection.getValue("OAuthRefreshToken"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthAccessTokenSecret")) && !StringUtils.isEmpty(connection.getValue("OAuthAccessTokenSecret"))) {
				inputs.setValue("OAuthAccessTokenSecret", connection.getValue("OAuthAccessTokenSecret"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthClientId")) && !StringUtils.isEmpty(connection.getValue("OAuthClientId"))) {
				inputs.setValue("OAuthClientId", connection.getValue("OAuthClientId"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthClientSecret")) && !StringUtils.isEmpty(connection.getValue("OAuthClientSecret"))) {
				inputs.setValue("OAuthClientSecret", connection.getValue("OAuthClientSecret"));
			}
			if (StringUtils.isEmpty(inputs.getValue("CallbackUrl")) && !StringUtils.isEmpty(connection.getValue("CallbackUrl"))) {
				inputs.setValue("CallbackUrl", connection.getValue("CallbackUrl"));
			}
			// The connection key OAuthIncludeCallbackURL fills the input named IncludeCallbackURL,
			// so the two names differ here.
			if (StringUtils.isEmpty(inputs.getValue("IncludeCallbackURL")) && !StringUtils.isEmpty(connection.getValue("OAuthIncludeCallbackURL"))) {
				inputs.setValue("IncludeCallbackURL", connection.getValue("OAuthIncludeCallbackURL"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthAuthorizationUrl")) && !StringUtils.isEmpty(connection.getValue("OAuthAuthorizationUrl"))) {
				inputs.setValue("OAuthAuthorizationUrl", connection.getValue("OAuthAuthorizationUrl"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthAccessTokenUrl")) && !StringUtils.isEmpty(connection.getValue("OAuthAccessTokenUrl"))) {
				inputs.setValue("OAuthAccessTokenUrl", connection.getValue("OAuthAccessTokenUrl"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthRefreshTokenUrl")) && !StringUtils.isEmpty(connection.getValue("OAuthRefreshTokenUrl"))) {
				inputs.setValue("OAuthRefreshTokenUrl", connection.getValue("OAuthRefreshTokenUrl"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthRequestTokenUrl")) && !StringUtils.isEmpty(connection.getValue("OAuthRequestTokenUrl"))) {
				inputs.setValue("OAuthRequestTokenUrl", connection.getValue("OAuthRequestTokenUrl"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTAudience")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTAudience"))) {
				inputs.setValue("OAuthJWTAudience", connection.getValue("OAuthJWTAudience"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTIssuer")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTIssuer"))) {
				inputs.setValue("OAuthJWTIssuer", connection.getValue("OAuthJWTIssuer"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTSubject")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTSubject"))) {
				inputs.setValue("OAuthJWTSubject", connection.getValue("OAuthJWTSubject"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTValidityTime")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTValidityTime"))) {
				inputs.setValue("OAuthJWTValidityTime", connection.getValue("OAuthJWTValidityTime"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTCert")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTCert"))) {
				inputs.setValue("OAuthJWTCert", connection.getValue("OAuthJWTCert"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTCertType")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTCertType"))) {
				inputs.setValue("OAuthJWTCertType", connection.getValue("OAuthJWTCertType"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTCertPassword")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTCertPassword"))) {
				inputs.setValue("OAuthJWTCertPassword", connection.getValue("OAuthJWTCertPassword"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTCertSubject")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTCertSubject"))) {
				inputs.setValue("OAuthJWTCertSubject", connection.getValue("OAuthJWTCertSubject"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTEncryption")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTEncryption"))) {
				inputs.setValue("OAuthJWTEncryption", connection.getValue("OAuthJWTEncryption"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTHeaders")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTHeaders"))) {
				inputs.setValue("OAuthJWTHeaders", connection.getValue("OAuthJWTHeaders"));
			}
			if (StringUtils.isEmpty(inputs.getValue("OAuthJWTEncryptionKey")) && !StringUtils.isEmpty(connection.getValue("OAuthJWTEncryptionKey"))) {
				inputs.setValue("OAuthJWTEncryptionKey", connection.getValue("OAuthJWTEncryptionKey"));
			}
			if (StringUtils.isEmpty(inputs.getValue("Scope")) && !StringUtils.isEmpty(connection.getValue("Scope"))) {
				inputs.setValue("Scope", connection.getValue("Scope"));
			}
			if (StringUtils.isEmpty(inputs.getValue("PKCEVerifier")) && !StringUtils.isEmpty(connection.getValue("PKCEVerifier"))) {
				inputs.setValue("PKCEVerifier", connection.getValue("PKCEVerifier"));
			}

			// The entries are split on commas, and each must have an "=" that is not the last
			// character. Example: "a=1,b=" throws on "b=". Only the first "=" splits, so "k=x=y"
			// gives name k and value "x=y".
			if (!StringUtils.isEmpty(connection.getValue("OAuthParams"))) {
				// Starts from the OAuthParam:* values already in the inputs; a null result becomes
				// an empty table so put below has a target.
				Hashtable<String,Object> params = StringUtils.collectParams(
					inputs, "OAuthParam:*"
				);
				if (params == null) {
					params = new Hashtable<String,Object>();
				}

				String[] elems = StringUtils.split(connection.getValue("OAuthParams"), ",");
				for (int i = 0; i < elems.length; ++i) {
					if (elems[i].indexOf("=") == -1 || elems[i].indexOf("=") == (elems[i].length() - 1)) {
						throw new XcoreException("OAuthConnection",
							"Invalid OAuth parameter. Use the syntax paramname=value."
						);
					}
					String name = elems[i].substring(0, elems[i].indexOf("="));
					String value = elems[i].substring(elems[i].indexOf("=") + 1, elems[i].length());
					// A parameter already set as OAuthParam:name in the inputs is kept. Otherwise
					// the value goes into the params table when the connection enables
					// case-sensitive parameters, or into the inputs under the OAuthParam: prefix
					// when it does not.
					if (StringUtils.isEmpty(inputs.getValue("OAuthParam:" + name))) {
						if (StringUtils.toBoolean(connection.getValue("SupportCaseSensitiveOAuthParams"), false)) {
							params.put(name, value);
						} else {
							inputs.setValue("OAuthParam:" + name, value);
						}
					}
				}
				if (StringUtils.toBoolean(connection.getValue("SupportCaseSensitiveOAuthParams"), false)) {
					// The table is stored under the key that createOAuthParams looks up.
					context.set("caseSensitiveOAuthParams", params);
				}
			}

			String grantType = inputs.getValue("GrantType");
			String authScheme = connection.getValue("AuthScheme");
			// Either of these two schemes forces UsePKCE to "true", whatever the input held.
			if (StringUtils.contains(new String[] {"AzureADPKCE", "OAuthPKCE"}, authScheme)) {
				inputs.setValue("UsePKCE", "true");
			}
			// The grant type is derived only when none was given: OAuthClient gives CLIENT,
			// OAuthPassword gives PASSWORD, both compared ignoring case, and otherwise
			// OAuthGrantType is upper-cased, so "code" becomes "CODE".
			if (StringUtils.isEmpty(grantType)) {
				if (StringUtils.equalsIgnoreCase(authScheme, "OAuthClient")) {
					inputs.setValue("GrantType", "CLIENT");
				} else if (StringUtils.equalsIgnoreCase(authScheme, "OAuthPassword")) {
					inputs.setValue("GrantType", "PASSWORD");
				} else if (!StringUtils.isEmpty(connection.getValue("OAuthGrantType"))) {
					inputs.setValue("GrantType", connection.getValue("OAuthGrantType").toUpperCase());
				}
			}
			// Read again because the step above may have just set it.
			grantType = inputs.getValue("GrantType");
			if (!StringUtils.isEmpty(grantType) && grantType.equalsIgnoreCase("PASSWORD")) {
				// Credentials are copied only for the PASSWORD grant type, from the connection's
				// "User" and "Password" into the lower-case input names.
				if (StringUtils.isEmpty(inputs.getValue("user")) && !StringUtils.isEmpty(connection.getValue("User"))) {
					inputs.setValue("user", connection.getValue("User"));
				}
				if (StringUtils.isEmpty(inputs.getValue("password")) && !StringUtils.isEmpty(connection.getValue("Password"))) {
					inputs.setValue("password", connection.getValue("Password"));
				}
			}

			if (StringUtils.isEmpty(inputs.getValue("otheroptions")) && !StringUtils.isEmpty(connection.getValue("OAuthOptions"))) {
				inputs.setValue("otheroptions", connection.getValue("OAuthOptions"));
			}

			// Runs after all the field-by-field copies, which have already filled the gaps in the
			// inputs.
			StringUtils.mergeInto(connection, inputs, false);
		}
	}

	/**
	 * Merge the OAuthParam: inputs and the scope into the parameters of the given OAuth object.
	 */
	public static void mergeOAuthParams(OAuthParams oauth, ColumnRecord inputs)
	throws XcoreException {
		// The OAuth object's current parameters act as fallbacks for the collected input
		// parameters.
		Hashtable<String,Object> altParams = oauth.getParams();

		Hashtable<String,Object> inputParams = StringUtils.collectParams(
			inputs, "OAuthParam:*"
		);

		// An input parameter wins over an existing one with the same key. Example: if the inputs
		// hold a=2 and the object holds a=1 and b=3, the result has a=2 and b=3.
		for (Enumeration<String> e = altParams.keys(); e.hasMoreElements(); ) {
			if (inputParams == null) {
				inputParams = new Hashtable<String,Object>();
			}
			String entry = e.nextElement();
			if (!inputParams.containsKey(entry)) {
				inputParams.put(entry, altParams.get(entry));
			}
		}

		String scope = inputs.getValue("scope");
		// The scope input is added only when no parameter already supplies "scope", so a scope
		// parameter outranks the plain scope input.
		boolean noScope = inputParams == null || !inputParams.containsKey("scope");
		if (!StringUtils.isEmpty(scope) && noScope) {
			if (inputParams == null) {
				inputParams = new Hashtable<String,Object>();
			}
			inputParams.put("scope", scope);
		}

		// With no collected inputs, no existing parameters and no scope, the table is still null
		// when it is passed here.
		oauth.setParams(inputParams);
	}

	/**
	 * Store an extra OAuth parameter in the context.
	 */
	public static void setOAuthParam(ActionContext context, String name, String value)
	throws XcoreException {
		String lookup;
		// The name depends on the ExtraOAuthParamAlphanumericNames property. Example: with it
		// false, name "x" is stored as "OAuthParam:x".
		if (OAuthParams2.isExtraOAuthParamAlphanumericNames(context)) {
			lookup = StringUtils.toAlphanumeric(name);
		} else {
			lookup = "OAuthParam:" + name;
		}
		context.set(lookup, value);
	}

	/**
	 * Create the OAuth parameters, using the case-sensitive ones when the connection supports them.
	 */
	static OAuthParams createOAuthParams(ActionContext context, ColumnRecord inputs)
	throws ActionException {
		// This reads the "connection" object from the context, not the "_connection" record used
		// by copyConnectionOAuthSettings.
		Connection settings = (Connection)context.getObject("connection");
		Hashtable<String,Object> caseSensitiveOAuthParams = (Hashtable<String,Object>)context.getObject(
			"caseSensitiveOAuthParams"
		);
		OAuthParams oauth;
		// The case-sensitive table is used only when the setting is on and
		// copyConnectionOAuthSettings stored a table; otherwise the parameters come from the
		// inputs alone.
		if (settings.getBoolean("SupportCaseSensitiveOAuthParams", false) &&
				caseSensitiveOAuthParams != null) {
			oauth = OAuthParams.fromParamsWithParams(inputs, caseSensitiveOAuthParams);
		} else {
			oauth = OAuthParams.fromParams(inputs);
		}
		return oauth;
	}
}
