package TelnoLin;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;

/**
 * The settings of an Azure AD sign-in step: the record it starts from (createRecord: the step's
 * record, filled with the connection's OAuth settings), the client, the redirect and login URLs,
 * and the resource the token is for (getAuthValue). A provider with an application of its own
 * would give its credentials through getEmbeddedPrimary and getEmbeddedSecondary; they are kept
 * hidden and are not read, so OAuthClientId must be set.
 */
public class AuthHelper {

    /**
     * The connection's settings a sign-in reads, under their names.
     */
    private static final String[] SETTINGS = { "OAuthClientId", "OAuthClientSecret", "CallbackURL", "Scope", "User", "Password",
            "OAuthRefreshToken", "OAuthAuthorizationURL", "OAuthJWTCert", "OAuthJWTCertType", "OAuthJWTCertPassword", "OAuthJWTSubject",
            "AzureTenant", "AzureEnvironment", "OAuthEndpointVersion", "Timeout", "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword" };

    private final String resource;

    private ColumnRecord record;

    private PropertySource connection;

    private ColumnRecord resolved;

    public AuthHelper() {
        this(null);
    }

    /**
     * The settings of a token for resource.
     */
    public AuthHelper(String resource) {
        this.resource = resource;
    }

    /**
     * Starts from record, with the settings of props.
     */
    public void initialize(ActionContext context, ColumnRecord record, PropertySet props) {
        this.record = record;
        this.connection = props.getConfig();
    }

    public ColumnRecord createRecord(ActionContext context) throws ActionException {
        return resolve(context, record != null ? record : context.getRecord());
    }

    /**
     * A copy of settings with the connection's settings it lacks: the SETTINGS, the verifier of
     * OAuthVerifier and the grant_type of OAuthGrantType.
     */
    protected ColumnRecord resolve(ActionContext context, ColumnRecord settings) throws ActionException {
        if (connection == null)
            connection = (PropertySource) context.getObject("connection");
        resolved = ColumnRecordFactory.copy(settings);
        for (String name : SETTINGS)
            StringUtils.putDefault(resolved, name, connection.getProperty(name));
        StringUtils.putDefault(resolved, "verifier", connection.getProperty("OAuthVerifier"));
        StringUtils.putDefault(resolved, "grant_type", connection.getProperty("OAuthGrantType"));
        return resolved;
    }

    /**
     * The client of the provider's own application, for the sign-ins with no OAuthClientId
     * (PASSWORD, SAML_1): it is kept hidden (getEmbeddedPrimary) and not read, so there is none.
     */
    public String getClientId() throws ActionException {
        throw Messages.configurationError("The OAuthClientId value must be specified.");
    }

    /**
     * CallbackURL, else http://localhost:33333.
     */
    public String getRedirectUrl() {
        return StringUtils.firstNonEmpty(resolved == null ? null : resolved.get("CallbackURL"), AzureOAuthConfig.localhostRedirectUrl);
    }

    /**
     * OAuthAuthorizationURL, when set.
     */
    public String getLoginUrl() {
        return resolved == null ? null : resolved.get("OAuthAuthorizationURL");
    }

    /**
     * The resource: the one given, else the connection's AzureResource.
     */
    public String getAuthValue() {
        return resource != null || connection == null ? resource : connection.getProperty("AzureResource");
    }

    public String getEmbeddedPrimary() {
        return null;
    }

    public String getEmbeddedSecondary() {
        return null;
    }

    /**
     * The x5t of the certificate of OAuthJWTCert (OAuthJWTCertType, OAuthJWTCertPassword): its SHA-1
     * thumbprint, base64url.
     */
    public static String computeThumbprint(PropertySource props) throws ActionException {
        int type = StringUtils.parseCertStoreType(props.getProperty("OAuthJWTCertType"));
        String store = props.getProperty("OAuthJWTCert");
        String password = props.getProperty("OAuthJWTCertPassword");
        try {
            Certificate cert = null;
            if (type == 4 || type == 5) {
                String pem = type == 4 ? java.nio.file.Files.readString(java.nio.file.Path.of(store)) : store;
                int begin = pem.indexOf("-----BEGIN CERTIFICATE-----");
                if (begin >= 0)
                    cert = java.security.cert.CertificateFactory.getInstance("X.509")
                            .generateCertificate(new java.io.ByteArrayInputStream(pem.substring(begin).getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
            } else {
                KeyStore keys = JwtSigner.loadStore(type, store, password == null ? new char[0] : password.toCharArray());
                for (String alias : Collections.list(keys.aliases()))
                    if (cert == null && keys.isKeyEntry(alias))
                        cert = keys.getCertificate(alias);
            }
            if (cert == null)
                throw new ActionException("OAuth", "OAuthJWTCert holds no certificate.");
            return JwtSigner.encode(StringUtils.digest("SHA-1", cert.getEncoded()));
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw new ActionException("OAuth", "Unable to read the certificate of OAuthJWTCert: " + StringUtils.describe(e), e);
        }
    }
}
