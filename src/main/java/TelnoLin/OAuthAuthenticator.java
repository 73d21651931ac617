package TelnoLin;

/**
 * The sign-in of a storage provider: preparing the settings, then authorizing (a first token),
 * refreshing a token, or exchanging a code for one. The token goes to the callback as an item
 * with OAuthAccessToken (and OAuthRefreshToken).
 */
interface OAuthAuthenticator {

    void prepare(PropertySource config, ActionContext context, ColumnRecord record) throws ActionException;

    void authorize(PropertySource config, ActionContext context, ColumnRecord record, ExecutionCallback callback) throws ActionException;

    void refresh(PropertySource config, ActionContext context, ColumnRecord record, ExecutionCallback callback) throws ActionException;

    void exchangeCode(PropertySource config, ActionContext context, ColumnRecord record, ExecutionCallback callback) throws ActionException;
}
