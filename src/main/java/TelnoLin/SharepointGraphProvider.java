package TelnoLin;

import java.util.HashMap;

class SharepointGraphProvider extends SourceHandler implements ConnectionTypeSupport {

    public static final SharepointGraphProvider INSTANCE = new SharepointGraphProvider();

    private SharepointGraphProvider() {
        super("sharepoint graph", "spgraph://", false, false, false, false);
    }

    @Override
    public HashMap<String, String> parseUrl(String path) throws ActionException {
        return ProviderUtils.parseUrl(this, path);
    }

    @Override
    public void applyAuth(PropertySource props, ActionContext context,
                              ColumnRecord record) throws ActionException {
        // An explicit StorageBaseURL on the record wins; SharepointUrl is used only when that
        // value is empty.
        if (StringUtils.isNullOrEmpty(record.get("StorageBaseURL"))) {
            if (!StringUtils.isNullOrEmpty(props.getProperty("SharepointUrl"))) {
                record.set("StorageBaseURL", props.getProperty("SharepointUrl"));
            }
        }

        // Passed to validateStorageBaseUrl together with the record; the check itself is done in
        // PathUtil.
        String baseUrl = "https://subdomain.sharepoint.com";
        PathUtil.validateStorageBaseUrl(record, baseUrl);
    }

    @Override
    protected FileWriter createConnection(FileWriteJob job, JobContext options) throws ActionException {
        return new SharepointFileWriter(new SharepointAuth(job, options), job);
    }

    @Override
    public OAuthAuthenticator createOAuthHandler(PropertySource props, ColumnRecord record) throws ActionException {
        // Returns a new handler on each call; the handler holds no fields.
        return new OAuthSettings();
    }

    static class OAuthSettings implements OAuthAuthenticator {

        private OAuthSettings() {}

        @Override
        public void prepare(PropertySource props, ActionContext context,
                                   ColumnRecord record) throws ActionException {
            // Builds the OAuth record from the context, sets the version to 2.0 and copies
            // grant_type into granttype, then merges the result into the caller's record.
            AuthHelper contextFactory = new AuthHelper();
            ColumnRecord oAuthRecord = contextFactory.createRecord(context);

            oAuthRecord.set("oauthversion", "2.0");
            oAuthRecord.set("granttype", oAuthRecord.get("grant_type"));
            StringUtils.mergeInto(oAuthRecord, record, false);
        }

        @Override
        public void authorize(PropertySource props, ActionContext context,
                              ColumnRecord record, ExecutionCallback token) throws ActionException {
            // This SharepointAuth has neither job nor options and serves only as the outer
            // instance for the inner step class.
            SharepointAuth sharepointAuth = new SharepointAuth(null,null);
            context.execute(sharepointAuth.new AuthorizeStep(), record, token);
        }

        @Override
        public void exchangeCode(PropertySource props, ActionContext context,
                             ColumnRecord record, ExecutionCallback token) throws ActionException {
            SharepointAuth sharepointAuth = new SharepointAuth(null, null);
            context.execute(sharepointAuth.new TokenStep(), record, token);
        }

        @Override
        public void refresh(PropertySource props, ActionContext context,
                                 ColumnRecord record, ExecutionCallback token) throws ActionException {
            // Refresh runs the same token step as the code exchange.
            exchangeCode(props, context, record, token);
        }
    }
}
