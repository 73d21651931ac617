package TelnoLin;

import java.util.HashMap;

/**
 * What a storage provider does for a connection: the settings its URIs carry, the connection's
 * settings for the storage, and its sign-in.
 */
interface ConnectionTypeSupport {

    HashMap<String, String> parseUrl(String url) throws ActionException;

    void applyAuth(PropertySource props, ActionContext context, ColumnRecord record) throws ActionException;

    OAuthAuthenticator createOAuthHandler(PropertySource config, ColumnRecord record) throws ActionException;
}
