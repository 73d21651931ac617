package TelnoLin;

/**
 * Refreshes the token of a storage provider's sign-in: the REFRESH grant with OAuthRefreshToken at
 * OAuthRefreshTokenURL (else OAuthAccessTokenURL). With keepGrant, a GrantType the record already
 * has (the grant the token was got by) is used instead when there is no refresh token.
 */
class OAuthRefreshAction extends OAuthAuthorizeAction {

    private final boolean keepGrant;

    OAuthRefreshAction(boolean keepGrant) {
        this.keepGrant = keepGrant;
    }

    @Override
    protected void prepare(ColumnRecord config) throws ActionException {
        if (!keepGrant || !StringUtils.isEmpty(config.get("OAuthRefreshToken"))) {
            config.set("GrantType", "REFRESH");
            config.set("OAuthAccessTokenURL", StringUtils.defaultIfEmpty(config.get("OAuthRefreshTokenURL"), config.get("OAuthAccessTokenURL")));
        }
    }

    @Override
    public String getName() {
        return "OAuthRefresh";
    }
}
