package TelnoLin;

/**
 * The Keycloak sign-in (OpenID Connect, UseOidcFlow): OAuthAuthorizeAction's token request with
 * the openid scope added, so the token is an ID token AssumeRoleWithWebIdentity takes.
 */
class KeycloakAuthorizeAction extends OAuthAuthorizeAction {

    @Override
    protected void prepare(ColumnRecord config) throws ActionException {
        String scope = StringUtils.defaultIfEmpty(config.get("Scope"), "");
        if (StringUtils.toBoolean(config.get("UseOidcFlow"), false) && !(" " + scope + " ").contains(" openid "))
            config.set("Scope", (scope + " openid").trim());
    }

    @Override
    public String getName() {
        return "KeycloakAuthorize";
    }
}
