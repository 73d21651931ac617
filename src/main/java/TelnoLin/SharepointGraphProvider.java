package TelnoLin;

import java.util.HashMap;

class SharepointGraphProvider extends ProviderBase implements ProviderInterface {

    /**
     * Single shared instance; the private constructor prevents any others.
     */
    public static final SharepointGraphProvider INSTANCE = new SharepointGraphProvider();

    private SharepointGraphProvider() {
        super("sharepoint graph", "spgraph://", false, false, false, false);
    }

    @Override
    public HashMap<String, String> parseProperties(String path) throws ActionException {
        return ProviderUtils.parseUrl(this, path);
    }

    @Override
    public void applyDefaults(PropertySource props, ActionContext context,
                              ColumnRecord record) throws ActionException {
        // An explicit StorageBaseURL in the record wins. SharepointUrl only fills it when the
        // record value is empty.
        if (StringUtils.isNullOrEmpty(record.get("StorageBaseURL"))) {
            if (!StringUtils.isNullOrEmpty(props.getProperty("SharepointUrl"))) {
                record.set("StorageBaseURL", props.getProperty("SharepointUrl"));
            }
        }

        String baseUrl = "https://subdomain.sharepoint.com";
        PathUtil.validateStorageBaseUrl(record, baseUrl);
    }

    @Override
    protected FileWriter createSource(FileWriteJob job, SourceOptions options) throws ActionException {
        return new SharepointFileWriter(new SharepointAuth(job, options), job);
    }

    @Override
    public Authenticator createAuthenticator(PropertySource props, ColumnRecord record) throws ActionException {
        return new OAuthSettings();
    }

    /**
     * Only the enclosing provider can create this, because its constructor is private.
     */
    static class OAuthSettings implements Authenticator {

        private OAuthSettings() {}

        @Override
        public void setOAuthParams(PropertySource props, ActionContext context,
                                   ColumnRecord record) throws ActionException {
            ContextFactory contextFactory = new ContextFactory();
            // The OAuth record is built fresh from the context, and its values are then copied
            // into the caller's record.
            ColumnRecord oAuthRecord = contextFactory.createRecord(context);

            oAuthRecord.set("oauthversion", "2.0");
            // Copies the value read from grant_type into granttype, so both keys carry it.
            oAuthRecord.set("granttype", oAuthRecord.get("grant_type"));
            StringUtils.copyRecord(oAuthRecord, record, false);
        }

        @Override
        public void authorize(PropertySource props, ActionContext context,
                              ColumnRecord record, OAuthToken token) throws ActionException {
            // The null job and options exist only to reach the inner step classes; the step works
            // on the record passed in.
            SharepointAuth sharepointAuth = new SharepointAuth(null,null);
            context.runStep(sharepointAuth.new AuthorizeStep(), record);
        }

        @Override
        public void getToken(PropertySource props, ActionContext context,
                             ColumnRecord record, OAuthToken token) throws ActionException {
            SharepointAuth sharepointAuth = new SharepointAuth(null, null);
            context.runStep(sharepointAuth.new TokenStep(), record);
        }

        @Override
        public void refreshToken(PropertySource props, ActionContext context,
                                 ColumnRecord record, OAuthToken token) throws ActionException {
            // Refresh reuses the token step; no separate refresh request is made.
            getToken(props, context, record, token);
        }
    }
}
