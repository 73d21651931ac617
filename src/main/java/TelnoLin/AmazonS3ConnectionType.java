package TelnoLin;

import java.util.HashMap;

class AmazonS3ConnectionType extends SourceHandler implements ConnectionTypeSupport {

  public static final AmazonS3ConnectionType INSTANCE = new AmazonS3ConnectionType();

  private AmazonS3ConnectionType() {
    super("amazon s3", "s3://", false, false, true, false);
  }

  @Override
  public HashMap<String, String> parseUrl(final String url) throws ActionException {
    return parseBucketPath(url, getPrefix());
  }

  @Override
  public void applyAuth(PropertySource copyFrom, ActionContext copyTo, ColumnRecord copyTask) throws ActionException {

    // A region on the source fills the task's Region only when the task has no AmazonS3Region of
    // its own; the value is normalized further below.
    if (StringUtils.isEmpty(copyTask.getProperty("AmazonS3Region")) && !StringUtils.isEmpty(copyFrom.getProperty("AmazonS3Region")))
      copyTask.setProperty("Region", copyFrom.getProperty("AmazonS3Region"));

    // Credentials are resolved once up front. When the source needs an assumed role and its stored
    // credentials have expired, the role is assumed and resolution runs again against what
    // assumeRole left on the task.
    AwsCredentialsResolver.resolveCredentials(copyTask, (Connection) copyFrom);
    if (AwsCredentialsResolver.needsAssumeRole((Connection) copyFrom) && AwsCredentialsResolver.isCredentialExpired(new ConnectionProperties((Connection) copyFrom))) {
      AwsCredentialsResolver.assumeRole(copyTo, (Connection) copyFrom, copyTask, false);
      AwsCredentialsResolver.resolveCredentials(copyTask, (Connection) copyFrom);
    }
    // Runs only after credential resolution. AWSResolvedRegion wins over Region; otherwise a
    // non-empty Region is passed through RegionUtils.toRegionCode, and with both empty nothing
    // changes.
    if (!StringUtils.isEmpty(copyTask.getProperty("AWSResolvedRegion")))
      copyTask.setProperty("Region", copyTask.getProperty("AWSResolvedRegion"));
    else if (!StringUtils.isEmpty(copyTask.getProperty("Region")))
      copyTask.setProperty("Region", RegionUtils.toRegionCode(copyTask.getProperty("Region")));
    
    // The base URL check comes last, once region and credentials are on the task, and it is given
    // a comma-separated list of two URLs.
    PathUtil.validateStorageBaseUrl(copyTask, "https://example.com, https://s3.dualstack.us-east-1.amazonaws.com");
  }

  @Override
  protected FileWriter createConnection(final FileWriteJob connInfo, final JobContext cx) throws ActionException {
    return buildConnection(connInfo, cx);
  }

  @Override
  public OAuthAuthenticator createOAuthHandler(final PropertySource config, final ColumnRecord schemeProps) throws ActionException {
    // With SSO properties set, only Azure AD and Keycloak get the OAuth handler; other providers need none.
    final IdentityProviderType authType = SsoSupport.detectProvider(config);
    // The provider is detected before SSO properties are applied. Without SSOProperties, every
    // provider type gets an OAuthHandler.
    if (!StringUtils.isEmpty(config.getProperty("SSOProperties"))) {
      SsoSupport.applySso(config, schemeProps);
      if (authType == IdentityProviderType.AZURE_AD || authType == IdentityProviderType.KEYCLOAK) {
        return new OAuthHandler(authType);
      }
      return new NoAuth.Handler();
    }

    return new OAuthHandler(authType);
  }

  /**
   * Builds the writer chain from the inside out: an S3FileWriter, a CachedFileWriter around it
   * only when PathUtil.isRecursive reports a recursive job, then ProviderFileWriter and
   * RecursiveDeleteFileSystem outside, all given the same job.
   */
  protected static RecursiveDeleteFileSystem buildConnection(FileWriteJob connInfo, JobContext cx) throws ActionException {

    boolean useCache = PathUtil.isRecursive(connInfo);
    
    S3FileWriter fw = new S3FileWriter(connInfo, cx);
    return new RecursiveDeleteFileSystem(new ProviderFileWriter((useCache ? new CachedFileWriter(fw) : fw), connInfo), connInfo);
  }

  protected static HashMap<String, String> parseBucketPath(final String url, final String prefix) throws ActionException {

    final String uri = PathUtil.getRootPrefix(url);
    String bucketName = uri.substring(prefix.length());

    // An empty remainder, as when the root is exactly the prefix, is rejected before any property
    // is built.
    if (StringUtils.isEmpty(bucketName)) {
      throw Messages.create("The bucket name is required for connecting to storage.");
    }

    if (bucketName.endsWith("/")) {
      bucketName = bucketName.substring(0, bucketName.length() - 1);
    }

    // When the root is no longer than the URL, the path is whatever follows it, which may be
    // empty; otherwise the path is empty.
    final String absolutePath = uri.length() <= url.length() ? url.substring(uri.length()) : "";
    final HashMap<String, String> properties = new HashMap<>();
    properties.put("BucketName", bucketName);
    // The same path string goes under both path keys.
    properties.put("remotepath", absolutePath);
    properties.put("cdata_internal_absolute_path", absolutePath);
    return properties;
  }

  /**
   * Runs the OAuth or OIDC requests for the detected SSO provider:
   * Keycloak uses the OIDC flow, all others use OAuth 2.0.
   */
  static class OAuthHandler implements OAuthAuthenticator {

    /**
     * Fixed at construction. Each call below branches on it: Keycloak takes the OIDC actions and
     * every other value takes the OAuth 2.0 ones.
     */
    private final IdentityProviderType authType;

    public OAuthHandler(final IdentityProviderType authType) {
      this.authType = authType;
    }

    @Override
    public void prepare(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps)
        throws ActionException {
      // Nothing to prepare.
    }

    @Override
    public void authorize(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      if (authType == IdentityProviderType.KEYCLOAK) 
        authorizeKeycloak(config, cx, schemeProps, cb);
      else
        authorizeOAuth2(config, cx, schemeProps, cb);
    }

    /**
     * UseOidcFlow is set before the action runs, so the action sees it in schemeProps.
     */
    private void authorizeKeycloak(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      schemeProps.setProperty("UseOidcFlow", "true");
      cx.execute(new KeycloakAuthorizeAction(), schemeProps, cb);
    }

    private void authorizeOAuth2(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      schemeProps.setProperty("OAuthVersion", "2.0");
      cx.execute(new OAuthAuthorizeAction(), schemeProps, cb);
    }

    @Override
    public void refresh(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      if (authType == IdentityProviderType.KEYCLOAK) 
        refreshKeycloak(config, cx, schemeProps, cb);
      else
        refreshOAuth2(config, cx, schemeProps, cb);
    }

    private void refreshKeycloak(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      schemeProps.setProperty("UseOidcFlow", "true");
      cx.execute(new KeycloakRefreshAction(), schemeProps, cb);
    }

    private void refreshOAuth2(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      schemeProps.setProperty("OAuthVersion", "2.0");
      // The grant type is coalesced from GrantType and then the lowercase grant_type key, and is
      // written back as GrantType before the refresh action runs.
      schemeProps.setProperty("GrantType", StringUtils.coalesce(schemeProps.getProperty("GrantType"), schemeProps.getProperty("grant_type")));
      cx.execute(new OAuthRefreshAction(true), schemeProps, cb);
    }

    @Override
    public void exchangeCode(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      // Only Keycloak runs a separate code exchange. Every other provider type goes through
      // refresh, so it runs the OAuth refresh action with refreshOAuth2's grant type handling.
      if (authType == IdentityProviderType.KEYCLOAK) 
        exchangeKeycloak(config, cx, schemeProps, cb);
      else
        refresh(config, cx, schemeProps, cb);
    }

    private void exchangeKeycloak(final PropertySource config, final ActionContext cx, final ColumnRecord schemeProps,
        final ExecutionCallback cb) throws ActionException {
      schemeProps.setProperty("UseOidcFlow", "true");
      cx.execute(new KeycloakExchangeAction(), schemeProps, cb);
    }
  }
}
