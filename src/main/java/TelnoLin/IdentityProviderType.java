package TelnoLin;

/**
 * The identity provider an AuthScheme signs in with (SsoSupport.detectProvider).
 */
enum IdentityProviderType {
    OKTA, ADFS, AZURE_AD, PING_FEDERATE, KEYCLOAK, NONE
}
