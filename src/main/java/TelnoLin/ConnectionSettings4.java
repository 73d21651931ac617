/*
 * Holds one connection's settings string and server URL and builds script requests from them. The
 * constructor parses the settings, builds the ResponseReader, ProviderLogger and
 * DefaultSessionHandler chain, and writes several public static flags, so the most recently
 * constructed instance sets them for the whole process. createRequest builds a fresh ScriptContext
 * on each call, adds metadata from the current HTTP request, and copies proxy and SSL options from
 * the settings. The static registry, driver class list and array registry are shared by every
 * instance.
 */
package TelnoLin;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ConnectionSettings4 {
    /**
     * Static, and rewritten by every constructor call; it is also forced true when the platform
     * setting is google_app_engine.
     */
    public static boolean useNativeJavaCaller = false;
    public static String firstGlobalOption = "";
    public static String secondGlobalOption = "";
    public static String thirdGlobalOption = "";
    public static String fourthGlobalOption = "";
    public static String fifthGlobalOption = "";
    public static String sixthGlobalOption = "";
    public static String seventhGlobalOption = "";
    public static String eighthGlobalOption = "";
    public static String ninthGlobalOption = "";
    /**
     * Process-wide. The constructor changes it only when parse_querystring_for_post_request is
     * set; otherwise the earlier value stays.
     */
    public static boolean parseQuerystringForPost = true;

    private static Set keySet = null;

    private File[] tempFiles = null;
    public static String platform = "Java";

    private String settings = null;
    private String serverUrl = null;
    private ProviderLogger requestHandler = null;
    private ResponseReader responseReader = null;
    private String serialNumber = "INVALID_UNDEFINED_SNO";
    private int retryCount = 0;

    private SessionHandler sessionHandler = null;

    private static Hashtable registry = new Hashtable();
    private static Vector driverClasses = new Vector();
    private static Vector arrayRegistry = new Vector();
    private static Vector fieldArrays = new Vector();

    public ConnectionSettings4(String settings, String serverUrl) throws ActionException {

        if (settings == null) {
            this.settings = "";
        }
        else {
            this.settings = settings;
        }

        this.serverUrl = serverUrl;

        ConfigReader config = new ConfigReader(this.settings);

        // Built in dependency order: the reader receives this object, the logger wraps the reader,
        // and the session handler wraps the logger.
        responseReader = new ResponseReader(this);

        requestHandler = new ProviderLogger(responseReader);

        sessionHandler = new DefaultSessionHandler(null, this.requestHandler);

        // Each option coalesces the setting with its Defaults entry. For this flag only a
        // case-insensitive "true" turns it on, so null or any other text turns it off.
        String nativeJavaCaller = StringUtils.coalesce(config.get("use_native_java_caller"), Defaults.getDefault("use_native_java_caller"));
        useNativeJavaCaller = "true".equalsIgnoreCase(nativeJavaCaller);

        String platformName = StringUtils.coalesce(config.get("platform"), Defaults.getDefault("platform"));
        if (platformName != null) {
            // Checked after the line above, so google_app_engine forces the native caller on even
            // when use_native_java_caller says otherwise.
            if (platformName.equalsIgnoreCase("google_app_engine")) {
                ConnectionSettings4.useNativeJavaCaller = true;
            }

            ConnectionSettings4.platform = platformName;
        }

        String managedSecurity = StringUtils.coalesce(config.get("use_managed_security_api"), Defaults.getDefault("use_managed_security_api"));
        if (!StringUtils.isEmpty(managedSecurity)) {
            SecurityConfig secConfig = new SecurityConfig();
            // The value is fed to SecurityConfig.lookup as a "UseManagedSecurityAPI=value" pair
            // and then read back by key; anything that does not read back as true sets mode 1.
            secConfig.lookup("UseManagedSecurityAPI="+managedSecurity);
            boolean useManaged = StringUtils.toBoolean(secConfig.lookup("UseManagedSecurityAPI"), false);
            if (!useManaged) {
                secConfig.setMode(1);
            }
        }

        String parseQuerystringPost = StringUtils.coalesce(config.get("parse_querystring_for_post_request"), Defaults.getDefault("parse_querystring_for_post_request"));
        if (!StringUtils.isEmpty(parseQuerystringPost)) {
            parseQuerystringForPost = StringUtils.parseBoolean(parseQuerystringPost, true);
        }
    }
    
    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public String getSettings() {
        return this.settings;
    }

    public ProviderLogger getRequestHandler() {
        return this.requestHandler;
    }

    public ResponseReader getResponseReader() {
        return this.responseReader;
    }
    
    /**
     * Builds a ScriptContext and wraps it in a ScriptCaller. The settings string is parsed again
     * on every call.
     */
    public ActionContext createRequest(QueryRequest request, OutputStream outputStream, OutputStream errorStream, RequestOptions options, int mode) {

        Object obj = null;

        ScriptContext ctx = new ScriptContext(this, request, outputStream, errorStream, options, mode);

        RequestContext reqContext = RequestHolder.current();
        // HTTP metadata is added only inside a current HTTP request, and never in mode 8. A POST
        // that carries X-HTTP-Method takes that header as the method, so a POST with X-HTTP-Method
        // PUT stores "put" under data:httpmethod.
        if (reqContext != null && reqContext.getRequest() != null && mode != 8) {
            applyMetadata(ctx);

            String method = reqContext.getRequest().getMethod().toLowerCase();
            String httpMethod = reqContext.getRequest().getHeader("X-HTTP-Method");
            if (method.equalsIgnoreCase("post") && httpMethod != null)
                (ctx.getDefaultTable()).setValue("data:httpmethod", httpMethod.toLowerCase());
            else
                ctx.getDefaultTable().setValue("data:httpmethod", method.toLowerCase());

            String userAgent = reqContext.getRequest().getHeader("User-Agent");
            if (userAgent != null)
                ctx.getDefaultTable().setValue("data:useragent", userAgent.toLowerCase());
        }

        ctx.options.serverUrl = this.serverUrl;

        ConfigReader config = new ConfigReader(this.settings);

        // Each proxy and SSL option overrides the context's value only when its key is present in
        // the settings.
        String proxyServer = config.get("proxy_server");
        if (proxyServer != null) {
            ctx.options.proxyServer = proxyServer;
        }
        String proxyPort = config.get("proxy_port");
        if (proxyPort != null) {
            ctx.options.proxyPort = proxyPort;
        }
        String proxyUser = config.get("proxy_user");
        if (proxyUser != null) {
            ctx.options.proxyUser = proxyUser;
        }
        String proxyPassword = config.get("proxy_password");
        if (proxyPassword != null) {
            ctx.options.proxyPassword = proxyPassword;
        }
        String proxySsl = config.get("proxy_ssl");
        if (proxySsl != null) {
            ctx.options.proxySsl = proxySsl;
        }
        String proxyAuthScheme = config.get("proxy_authscheme");
        if (proxyAuthScheme != null) {
            ctx.options.proxyAuthScheme = proxyAuthScheme;
        }
        String proxyAuto  = config.get("proxy_auto");
        if (proxyAuto != null) {
            ctx.options.proxyAuto = proxyAuto;
        }
        String sslProtocols = config.get("ssl_enabled_protocols");
        if (sslProtocols != null) {
            ctx.options.sslProtocols = UrlUtil.parseProtocols(sslProtocols);
        }

        ctx.options.settings = this.settings;
        ctx.options.serialNumber = this.serialNumber;
        
        return new ScriptCaller(ctx);
    }
    
    private static void applyMetadata(ScriptContext ctx) {

        String actionPath = UrlUtil.getRequestPath(ctx.getQuery());
        ctx.getTable("_meta").setValue("rss:link", UrlUtil.getServiceUrl()+"?@html");

        ctx.options.requestPath = actionPath;
    }

    /**
     * String values are added once, List values element by element under key + "#", and streams
     * under "stream:" + key; values of any other type are dropped. Keys that UrlUtil.findPrefix
     * does not recognize are normalized first, and the context is prepared before metadata is
     * applied.
     */
    public static void applyInputParameters(ScriptContext ctx, Map params) throws ActionException {
        RowItem inputTable = ctx.getTable("_input");
        inputTable.selectColumns("*");
        if (params != null) {
            Enumeration e = Collections.enumeration(params.keySet());
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                Object value = MapUtil.getValue(params, key);
                if (UrlUtil.findPrefix(key) == null)
                    key = StringUtils.normalizeName(key);
                if (value instanceof String) {
                    inputTable.addValue(key, (String)value);
                } else if (value instanceof List) {
                    // Each list element is added under key + "#" and cast to String, so a
                    // non-String element throws ClassCastException; a null one keeps its place
                    // as an empty value.
                    for (Object value_i : (List) value)
                        (inputTable).addValue(key + "#", value_i == null ? "" : (String)value_i);
                } else if (value instanceof InputStream) {
                    ctx.addStream("stream:" + key, (InputStream)value);
                } else if (value instanceof OutputStream) {
                    ctx.addStream("stream:" + key, (OutputStream)value);
                }
            }
        }

        ctx.prepare();

        applyMetadata(ctx);
    }
    
    /**
     * Closes the reader and drops the reader and logger references. A second call finds
     * responseReader null and closes nothing more. The session handler is left in place.
     */
    public void close() {
       if (this.responseReader != null)
          this.responseReader.close();
       
       this.responseReader = null;
       this.requestHandler = null;
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public static Hashtable getRegistry() {
        return registry;
    }

    /**
     * Compares exact runtime classes, so subclasses do not match. Returns the last matching index,
     * or -1 when none matches.
     */
    public static int indexOfClass(Command driverClass) {
        int result = -1;
        for (int i = 0; i < driverClasses.size(); i++) {
            Command loopClass = (Command)driverClasses.get(i);
            if (driverClass.getClass() == loopClass.getClass())
               result = i;
        }

        return result;
    }

    /**
     * An index of -1 gives null, and an index holding nothing gives an empty array; an index past
     * the end makes Vector.get throw.
     */
    public static ColumnRecord[] getArrayAt(int index) {
        ColumnRecord[] result = null;
        if (index != -1) {
            result = (ColumnRecord[])arrayRegistry.get(index);
            if (result == null)
               result = new ColumnRecord[0];
        }

        return result;
    }

    public static void setArrayAt(ColumnRecord values, int index) {
        // The vector grows to index + 1 with null padding, so the skipped indexes read back as
        // empty arrays. The record is stored as a one-element array that replaces any earlier
        // entry.
        if (index >= arrayRegistry.size())
            arrayRegistry.setSize(index + 1);
        arrayRegistry.set(index, new ColumnRecord[] { values });
    }
}
