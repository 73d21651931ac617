package TelnoLin;

/**
 * Exchanges the code Keycloak sent to the callback (OAuthVerifier) for a token: the CODE grant,
 * with the openid scope.
 */
class KeycloakExchangeAction extends KeycloakAuthorizeAction {

    @Override
    protected void prepare(ColumnRecord config) throws ActionException {
        super.prepare(config);
        config.set("GrantType", "CODE");
        config.set("Verifier", config.get("OAuthVerifier"));
    }

    @Override
    public String getName() {
        return "KeycloakExchange";
    }
}
