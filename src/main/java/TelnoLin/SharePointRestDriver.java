/*
 * Connection driver for SharePoint over REST. Before connecting, it checks and fills the
 * connection record; it builds a file writer over a SharePointClient and supplies an Azure AD
 * OAuth flow. applyAuth runs its checks in a fixed order: edition copy, StorageBaseURL presence
 * and format, credentials, then SSO setup. The OAuth path goes from OAuthScheme to
 * AuthorizationStep or TokenStep. Each step rebuilds an OAuthSettings from the action context
 * through createSettings, whose normalized base URL drives the default scope.
 */
package TelnoLin;

import java.util.HashMap;

/**
 * The constructor is private; the one shared instance is INSTANCE.
 */
class SharePointRestDriver extends SourceHandler implements ConnectionTypeSupport {private SharePointRestDriver() {
      super("sharepoint rest v1", "sprestv1://", false, false, false, false);
   }@Override
   public HashMap<String, String> parseUrl(String connection)
      throws ActionException {
      return ProviderUtils.parseUrl(this, connection);
   }public static final SharePointRestDriver INSTANCE = new SharePointRestDriver();

   @Override
   public void applyAuth(PropertySource source, ActionContext context,
                         ColumnRecord record)
      throws ActionException {
      if (StringUtils.isEmpty(record.get("sharepointedition")) &&
         !StringUtils.isEmpty(source.getProperty("sharepointedition"))) {
         // If SharePointEdition is not there in the record, but is in the 
         // connection, then set them in the record.
         record.set("sharepointedition", source.getProperty("sharepointedition"));
      }
      if (StringUtils.isEmpty(record.get("StorageBaseURL"))) {
         throw Messages.create("StorageBaseURL is required to connect to " +
                              "SharePoint.");
      }
      PathUtil.validateStorageBaseUrl(record, "https://sharepoint-server/sites/mysite, https://subdomain.sharepoint.com/sites/mysite");

      String authScheme = record.get("authscheme");

      // Only the AzureAD scheme, matched ignoring case, skips the user and password check. This
      // check runs before the SSO branch, so other SSO schemes still need both values.
      if (!StringUtils.equalsIgnoreCase(authScheme, "AzureAD") &&
         (StringUtils.isEmpty(record.get("user")) ||
         StringUtils.isEmpty(record.get("password")))) {
         throw Messages.create("User and Password are required to connect to " +
                              "SharePoint.");
      }
      if (SsoHelper.isSso(authScheme)) {
         // For Sso, SSOProperties (if present) are loaded first,
         // and SiteURL is set from StorageBaseURL.
         if (!StringUtils.isEmpty(source.getProperty("SSOProperties"))) {
            SsoSupport.applySso(source, record);
         }
         // SiteURL always mirrors StorageBaseURL here, overwriting any SiteURL already in the
         // record, and the edition is forced to SharepointOnline.
         record.set("SiteURL", record.get("StorageBaseURL"));
         record.set("UseSSO", "true");
         record.set("Edition", "SharepointOnline");
         // SSODomain keeps its own value, coalesced with Domain.
         record.set("SSODomain", StringUtils.coalesce(record.get("SSODomain"), record.get("Domain")));         
         // The source is cast to Connection, so for SSO schemes the PropertySource passed in must
         // be one.
         SsoHelper.configure(context, record, (Connection) source);
      }
   }

   @Override
   protected FileWriter createConnection(FileWriteJob job, JobContext options)
      throws ActionException {
      // Each call makes a new client for the job and wraps it in a SharePoint file writer.
      SharePointClient client = new SharePointClient(job, options);

      return new SharepointFileWriter(client, job);
   }@Override
   public OAuthAuthenticator createOAuthHandler(PropertySource connection,
                                        ColumnRecord record)
      throws ActionException {
      // Returns a new OAuthScheme on each call; the connection and record arguments are not
      // consulted.
      return new OAuthScheme();
   }private static OAuthSettings createSettings(ActionContext context)
      throws ActionException {
      ColumnRecord settings = context.getRecord();
      // Context inputs are merged into the context's record, which becomes the base of the OAuth
      // settings.
      StringUtils.mergeInto(context.getInputs(), settings, false);

      // Requires a PropertySource stored under "connection" in the context; the cast fails
      // otherwise.
      PropertySource connection = (PropertySource) context.getObject("connection");
      String baseUrl = connection.getProperty("StorageBaseURL");
      // Once normalized and path-trimmed, this URL serves both as the auth value and as the prefix
      // of the default scope.
      baseUrl = new UrlBuilder(baseUrl).normalize().trimPath().toString();

      return new OAuthSettings(settings, baseUrl);
   }static class OAuthSettings extends AuthHelper {
      private final ColumnRecord settings;
      private final String baseUrl;

      public OAuthSettings(ColumnRecord settings, String baseUrl) {
         this.settings = settings;
         this.baseUrl = baseUrl;
      }@Override
      public ColumnRecord createRecord(ActionContext context)
         throws ActionException {
         // The stored record is resolved against the current context on each call, before any
         // defaults are added.
         ColumnRecord settings = resolve(context, this.settings);
         settings.set("UseCDataCallback", "true");
         if (StringUtils.isEmpty(settings.get("scope"))) {
            PropertySource connection = (PropertySource) context.getObject("connection");
            String scope = connection.getProperty("scope");
            if (StringUtils.isEmpty(scope)) {
               scope = baseUrl + "/.default";
            }
            settings.set("scope", scope);
         }
         return settings;
      }@Override
      public String getAuthValue() {
         return baseUrl;
      }@Override
      public String getEmbeddedPrimary() {
         return "w4ser4Iv0so8ij2rLG8UnhkIgTMLpwK0g3la2xtykUlMVhzsCuYzjuUIlkkOi3eh";
      }@Override
      public String getEmbeddedSecondary() {
         return "6XlSg7Vb5EOUp09GxgMLF/LArIpXHF+M4sRCU07HqK6qMRfVsG9X5tunq0uPofjU";
      }
   }static class AuthorizationStep extends AzureOAuthAuthenticator {
      @Override
      public void execute(ActionContext context)
         throws ActionException {
         // Settings are rebuilt from the context on every execution rather than cached.
         OAuthSettings settings = createSettings(context);
         authenticate(context, settings);
      }
   }static class TokenStep extends TokenAuthenticator {
      @Override
      public void execute(ActionContext context)
         throws ActionException {
         // Same settings path as AuthorizationStep; only the base authenticator differs.
         OAuthSettings settings = createSettings(context);
         authenticate(context, settings);
      }
   }static class OAuthScheme
      implements OAuthAuthenticator {
      private OAuthScheme() {
      }@Override
      public void prepare(PropertySource connection, ActionContext context,
                          ColumnRecord settings)
         throws ActionException {
         // Starts from a default AuthHelper record, forces OAuth endpoint version 2.0 and copies
         // grant_type into granttype. The result is then merged into the caller's settings.
         AuthHelper base = new AuthHelper();
         ColumnRecord baseSettings = base.createRecord(context);
         baseSettings.set("oauthendpointversion", "2.0");
         baseSettings.set("granttype", baseSettings.get("grant_type"));
         StringUtils.mergeInto(baseSettings, settings, false);
      }@Override
      public void exchangeCode(PropertySource connection,
                               ActionContext context,
                               ColumnRecord settings, ExecutionCallback flow)
         throws ActionException {
         TokenStep step = new TokenStep();
         context.execute(step, settings, flow);
      }@Override
      public void authorize(PropertySource connection,
                            ActionContext context, ColumnRecord settings,
                            ExecutionCallback flow)
         throws ActionException {
         AuthorizationStep step = new AuthorizationStep();
         context.execute(step, settings, flow);
      }@Override
      public void refresh(PropertySource connection,
                          ActionContext context, ColumnRecord settings,
                          ExecutionCallback flow)
         throws ActionException {
         // A refresh reruns the full authorization step rather than a separate refresh step.
         authorize(connection, context, settings, flow);
      }
   }
}
