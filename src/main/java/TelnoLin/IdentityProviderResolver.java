package TelnoLin;

import java.util.Map;

/**
 * The SAML identity provider of a connection's AuthScheme (see SsoSupport) and its settings.
 */
final class IdentityProviderResolver {

    private IdentityProviderResolver() {
    }

    static IdentityProviderType resolveType(PropertySet props) throws ActionException {
        return SsoSupport.typeOf(props.getProperty("AuthScheme"));
    }

    /**
     * Makes the settings of SSOProperties the connection's where it has none of its own, so the
     * sign-in reads them as properties.
     */
    static void configure(PropertySet props, ColumnRecord result) {
        for (Map.Entry<String, String> e : SsoSupport.parse(props.getProperty("SSOProperties")).entrySet())
            if (StringUtils.isEmpty(props.getProperty(e.getKey())))
                props.setProperty(e.getKey(), e.getValue());
    }

    static String typeName(IdentityProviderType type) {
        switch (type) {
        case OKTA:
            return "Okta";
        case ADFS:
            return "ADFS";
        case AZURE_AD:
            return "Azure AD";
        case PING_FEDERATE:
            return "PingFederate";
        case KEYCLOAK:
            return "Keycloak";
        default:
            return "none";
        }
    }
}
