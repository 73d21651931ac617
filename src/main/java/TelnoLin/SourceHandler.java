package TelnoLin;

import java.util.HashMap;

/**
 * A storage provider, chosen by the root prefix of a URI (see SourceResolver). The local file system
 * (a plain path, or file://) is built in; the providers of the other schemes extend this class
 * (AmazonS3ConnectionType, HttpConnectionType, AzureDataLakeGen2, SharePointRestDriver,
 * SharepointGraphProvider). The schemes whose provider is not in this build (sp://, ftp:// ...)
 * answer every call with a "not available" error.
 */
class SourceHandler implements ConnectionTypeSupport {

    /**
     * The AuthSchemes whose token the sign-in of createOAuthHandler gets.
     */
    private static final String[] SIGN_INS = { "Keycloak", "AzureAD", "AzurePassword", "AzureServicePrincipal",
            "AzureServicePrincipalCert", "OAuthJWT", "AzureMSI" };

    private final String name;

    private final String prefix;

    private final boolean singleFile;

    SourceHandler(String name, String prefix, boolean singleFile) {
        this(name, prefix, false, singleFile, false, false);
    }

    /**
     * A provider: its name, its prefix, and four flags of which the second is isLocalFile; no
     * caller reads the first, third and fourth.
     */
    SourceHandler(String name, String prefix, boolean flag1, boolean singleFile, boolean flag3, boolean flag4) {
        this.name = name;
        this.prefix = prefix;
        this.singleFile = singleFile;
    }

    /**
     * The scheme part of the URIs this handler serves, lower case, such as "s3://"; "" for a plain
     * local path.
     */
    public String getRootPrefix() {
        return prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * True when a URI of this handler always names one file that is fetched whole (http), so it is
     * neither listed nor probed.
     */
    public boolean isLocalFile() {
        return singleFile;
    }

    /**
     * The settings that the URI itself carries (a bucket, a remote path ...); none for local paths.
     */
    @Override
    public HashMap<String, String> parseUrl(String url) throws ActionException {
        checkAvailable();
        return new HashMap<String, String>();
    }

    /**
     * Applies the connection's settings for this storage to the record (credentials, endpoints):
     * first the sign-in of an AuthScheme of SIGN_INS when the connection has no OAuthAccessToken
     * (createOAuthHandler's handler: a refresh with an OAuthRefreshToken, else an authorization,
     * then the code exchange when that gave no token; the token it gets goes into the
     * connection), then applyAuth.
     */
    public void apply(Connection props, ActionContext context, ColumnRecord record) throws ActionException {
        String scheme = props.getProperty("AuthScheme");
        if (signsIn(scheme) && StringUtils.isEmpty(props.getProperty("OAuthAccessToken"))) {
            OAuthAuthenticator handler = createOAuthHandler(props, record);
            ExecutionCallback keep = item -> {
                for (String key : new String[] { "OAuthAccessToken", "OAuthRefreshToken" })
                    if (!StringUtils.isEmpty(item.get(key)))
                        props.put(key, item.get(key));
            };
            handler.prepare(props, context, record);
            if (StringUtils.isEmpty(props.getProperty("OAuthRefreshToken")))
                handler.authorize(props, context, record, keep);
            else
                handler.refresh(props, context, record, keep);
            if (StringUtils.isEmpty(props.getProperty("OAuthAccessToken")))
                handler.exchangeCode(props, context, record, keep);
            PathUtil.applyOAuthSettings(record, props);
        }
        applyAuth(props, context, record);
    }

    /**
     * True for the AuthSchemes that sign in for a token (SIGN_INS).
     */
    static boolean signsIn(String authScheme) {
        return StringUtils.contains(SIGN_INS, authScheme, true);
    }

    /**
     * Local files need no settings.
     */
    @Override
    public void applyAuth(PropertySource props, ActionContext context, ColumnRecord record) throws ActionException {
        checkAvailable();
    }

    /**
     * The writer that lists, probes, reads and writes the job's files.
     */
    public FileWriter createWriter(FileWriteJob job) throws ActionException {
        return createConnection(job, new JobContext(job));
    }

    protected FileWriter createConnection(FileWriteJob job, JobContext context) throws ActionException {
        checkAvailable();
        return new LocalFileWriter(job);
    }

    /**
     * The sign-in of the AuthScheme; local files have none.
     */
    @Override
    public OAuthAuthenticator createOAuthHandler(PropertySource config, ColumnRecord record) throws ActionException {
        checkAvailable();
        return new NoAuth.Handler();
    }

    private void checkAvailable() throws ActionException {
        if (FileSystemUtil.isUriBased(this))
            throw QueryErrors.notAvailable(name, prefix);
    }
}
