package TelnoLin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Single sign-on settings: the identity provider of the AuthScheme, and SSOProperties, a list of
 * "Name=Value;" settings of the sign-in (such as User, Password, SSOLoginURL).
 */
final class SsoSupport {

    private SsoSupport() {
    }

    /**
     * AwsOkta, AwsADFS, AzureAD (AwsAzureAD), AwsPingFederate (PingFederate), Keycloak; NONE for
     * any other AuthScheme.
     */
    static IdentityProviderType typeOf(String authScheme) {
        String scheme = StringUtils.defaultIfEmpty(authScheme, "").toLowerCase();
        switch (scheme) {
        case "awsokta":
            return IdentityProviderType.OKTA;
        case "awsadfs":
            return IdentityProviderType.ADFS;
        case "azuread":
        case "awsazuread":
            return IdentityProviderType.AZURE_AD;
        case "awspingfederate":
        case "pingfederate":
            return IdentityProviderType.PING_FEDERATE;
        case "keycloak":
            return IdentityProviderType.KEYCLOAK;
        default:
            return IdentityProviderType.NONE;
        }
    }

    static IdentityProviderType detectProvider(PropertySource config) {
        return typeOf(config.getProperty("AuthScheme"));
    }

    /**
     * The settings of SSOProperties, in their order.
     */
    static Map<String, String> parse(String ssoProperties) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : StringUtils.defaultIfEmpty(ssoProperties, "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return values;
    }

    /**
     * Puts the settings of SSOProperties into the record where it has none of its own.
     */
    static void applySso(PropertySource config, ColumnRecord record) {
        for (Map.Entry<String, String> e : parse(config.getProperty("SSOProperties")).entrySet())
            StringUtils.putDefault(record, e.getKey(), e.getValue());
    }
}
