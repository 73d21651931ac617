package TelnoLin;

/**
 * Refreshes a Keycloak token: the REFRESH grant, with the openid scope.
 */
class KeycloakRefreshAction extends KeycloakAuthorizeAction {

    @Override
    protected void prepare(ColumnRecord config) throws ActionException {
        super.prepare(config);
        config.set("GrantType", "REFRESH");
        config.set("OAuthAccessTokenURL", StringUtils.defaultIfEmpty(config.get("OAuthRefreshTokenURL"), config.get("OAuthAccessTokenURL")));
    }

    @Override
    public String getName() {
        return "KeycloakRefresh";
    }
}
