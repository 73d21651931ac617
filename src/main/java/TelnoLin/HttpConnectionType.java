package TelnoLin;

import java.util.HashMap;

class HttpConnectionType extends SourceHandler implements ConnectionTypeSupport {

  public static final HttpConnectionType INSTANCE = new HttpConnectionType();

  private HttpConnectionType() {
    super("http", "http://", false, true, false, false);
  }

  @Override
  public HashMap<String, String> parseUrl(final String url) throws ActionException {

    StringUtils.validateUrl(url);

    final HashMap<String, String> properties = new HashMap<>();
    UrlParser.parseInto(properties, url);

    return properties;
  }

  @Override
  public void applyAuth(PropertySource copyFrom, ActionContext copyTo, ColumnRecord copyTask) throws ActionException {
    // The AWS-prefixed source keys are coalesced ahead of the plain AccessKey and SecretKey names,
    // and both task keys are set on every call.
    copyTask.setProperty("AccessKey", StringUtils.coalesce(copyFrom.getProperty("AWSAccessKey"), copyFrom.getProperty("AccessKey")));
    copyTask.setProperty("SecretKey", StringUtils.coalesce(copyFrom.getProperty("AWSSecretKey"), copyFrom.getProperty("SecretKey")));
  }

  @Override
  protected FileWriter createConnection(final FileWriteJob connInfo, final JobContext cx) throws ActionException {
    return new HttpFileWriter(connInfo, cx);
  }

  @Override
  public OAuthAuthenticator createOAuthHandler(final PropertySource config, final ColumnRecord schemeProps) throws ActionException {
    return new NoAuth.Handler();
  }

}
