/*
 * Collects the settings for one HTTP request from a ColumnRecord of named values and exposes them
 * through getters and setters. configure reads each key in a fixed order and applies defaults. It
 * rejects a bad url, HTTP version or proxy server, opens any attach file and builds a list of text
 * config entries; on any failure it closes that file's stream and rethrows the wrapped error.
 * Callers then read the fields, merge headers with buildHeaders and classify response types with
 * isText. Headers, config entries, error paths and retry rules are appended to, so repeated
 * configure calls add to earlier ones.
 */
package TelnoLin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class HttpRequestSettings {
    /**
     * Text entries, mostly in Name=value form, built by configure and addConfigEntry;
     * hasConfigEntry and usesCustomSecurityApi scan them.
     */
    private List<String> configEntries = new ArrayList<>();
    /**
     * Replaced wholesale by setSensitiveUrlParams; configure may then append "Authorization" to
     * it.
     */
    private ArrayList<String> sensitiveUrlParams = new ArrayList<>();
    private ArrayList<String> sensitiveResponseAttributes = new ArrayList<>();
    private ArrayList<String> excludedAttributes = new ArrayList<>();
    private ArrayList<String> excludedPostAttributes = new ArrayList<>();
    private ArrayList<String> excludedResponseAttributes = new ArrayList<>();
    /**
     * Set by setInputStream, which loadFromFile calls when configure sees an attachfile value.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Custom headers keyed by exact name. buildHeaders works on a clone, so the derived headers it
     * adds never land in this table.
     */
    private Hashtable headers = new Hashtable();
    /**
     * Filled from cookiename/cookievalue pairs in configure; a repeated name keeps the last value.
     */
    private Hashtable<String, String> parameters = new Hashtable<>();
    /**
     * Keys are lower-cased content types. markBinary always stores the value "binary", which
     * isText compares against "text".
     */
    private Hashtable<String, String> binaryContentTypes = new Hashtable<>();
    private HttpConnectionManager connectionManager;
    private HttpSocketProvider socketFactory;

    private String accept = null;
    private String authorization = null;
    private String authScheme = null;
    private String charset = "utf-8";
    private String contentEncoding = null;
    private String connectionPoolKey = null;
    private String connectionId = null;
    private String userQueryId = null;
    /**
     * Kept unless configure finds a nonempty contenttype, so buildHeaders sends this form type by
     * default.
     */
    private String contentType = "application/x-www-form-urlencoded";
    private String httpVersion = null;
    private String ifModifiedSince = null;
    private String kerberosSpn = null;
    private String kerberosRealm = null;
    private String kerberosKdc = null;
    private String kerberosServiceRealm = null;
    private String kerberosServiceKdc = null;
    private String kerberosToken = null;
    private String kerberosTicketCache = null;
    private String kerberosKeytabFile = null;
    private String kerberosEncryptionTypes = null;
    private boolean kerberosUseTcp = true;
    private boolean kerberosCNameLookup = false;
    private boolean skipCertVerification = false;
    private String localHost = null;
    private String localFile = null;
    private String password = null;
    private String referer = null;
    private String sslCert = null;
    private String sslClientCert = null;
    private String sslClientCertPassword = null;
    private String sslClientCertSubject = null;
    private String sslClientCertType = null;
    /**
     * Starts at -1 and changes only through setRetryLimit; configure leaves it alone.
     */
    private int retryLimit = -1;
    /**
     * Protected, so a subclass can preset it; configure reads the url value only while this is
     * still null.
     */
    protected String baseUrl = null;
    /**
     * Set to true by setInputStream when it receives a non-null stream.
     */
    private boolean streamAttached = false;
    private String httpMethod = "POST";
    private String userName = null;
    private String userAgent = null;
    /**
     * Stays 1 until configure maps followredirects through parseRedirectSetting, and is also that
     * method's fallback for text it cannot parse.
     */
    private int maxRedirects = 1;
    private boolean useKeepAlive = true;
    private boolean autoDecompress = true;
    /**
     * Passed to StringUtils.toInt as the fallback, so a missing or non-integer timeout keeps 60.
     */
    private int timeout = 60;
    private int contentLength = -1;
    /**
     * Serves as its own fallback in setTransferDataLimitFromText, so 102400 survives a bad value
     * on a fresh object.
     */
    private int transferDataLimit = 102400;
    private int httpInBufferSize = 262144;
    private boolean encodingSensitivePostData = false;
    private boolean encodingSensitiveAttributes = false;
    private boolean hidingRequest = false;
    private boolean hidingResponse = false;
    private boolean preAuthenticate = false;
    private boolean allowGetWithPostData = false;
    private boolean verifyHostname = true;
    // path taken from the logfile setting
    private String sslSettings = null;
    /**
     * -1 means configure never saw a verbosity value; setVerbosity passes 1 as the fallback for
     * text that does not parse.
     */
    private int verbosity = -1;
    private String httpTestFile = null;
    private boolean httpTestFileIsByteData = false;
    private TestFileGenerator generatedTestFile = null;
    private String errorMessageEncoding = null;
    /**
     * Appended to by applyRetryAndErrorSettings, applyRetryAndErrorMap and addErrorCodePath;
     * nothing here clears it.
     */
    private Vector<String> errorCodePaths = new Vector<>();
    private Vector<String> errorMessagePaths = new Vector<>();
    /**
     * One RetryRule per errorretrypath value, appended by either apply method.
     */
    private Vector<RetryRule> retryRules = new Vector<>();
    /**
     * Empty arrays rather than null until configured, so callers can loop over them directly.
     */
    private String[] platformErrors = new String[0];
    private boolean retryOnCommonError = true;
    private int[] retryStatusCodes = new int[0];
    private int[] keyNotFoundStatusCodes = new int[0];
    private String proxyServer = null;
    /**
     * A string, not a boolean; configure overwrites it with the raw proxy_auto value, which may be
     * null.
     */
    private String proxyAuto = "false";
    /**
     * configure stores 0 here, not -1, when proxy_port is missing or not an integer.
     */
    private int proxyPort = -1;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyAuthScheme = null;
    private String proxyAuthToken = null;
    /**
     * Stays "auto" unless proxy_ssltype is present in the record.
     */
    private String proxySslType = "auto";
    private String proxyExceptions = null;
    private String firewallPassword = null;
    private int firewallPort = 0;
    private String firewallServer = null;
    private String firewallType = null;
    private String firewallUser = null;
    private RequestListener listener = null;
    private ResponseFilter responseFilter = null;

    /**
     * Builds and fully configures in one step; any failure surfaces as the QueryException thrown
     * by configure.
     */
    public HttpRequestSettings(ColumnRecord cr, HttpConnectionManager connectionManager, RequestListener listener) throws QueryException {
        this.configure(cr, connectionManager, listener);
    }

    public HttpRequestSettings(ColumnRecord cr, HttpConnectionManager connectionManager) throws QueryException {
        this(cr, connectionManager, null);
    }

    /**
     * Leaves every field at its default; set baseUrl or call configure afterwards.
     */
    public HttpRequestSettings() {
    }

    public void configure(ColumnRecord cr, HttpConnectionManager connectionManager) throws QueryException{
        configure(cr, connectionManager, null);
    }

    /**
     * Later steps depend on earlier ones: the Authorization entry for sensitiveUrlParams relies on
     * authScheme being read first, and the listener is stored only after every other step
     * succeeds.
     */
    public void configure(ColumnRecord cr, HttpConnectionManager connectionManager, RequestListener listener) throws QueryException {
        // Holds the stream opened for attachfile so the catch block can close it; stays null until
        // loadFromFile succeeds.
        InputStream attachedStream = null;
        try {
            // Keep-alive stays on when usehttpkeepalive is absent or not a boolean, because true
            // is the fallback.
            useKeepAlive = StringUtils.toBoolean(cr.getValue("usehttpkeepalive"), true);
            // The url value is read and checked only while baseUrl is null, so a base URL set
            // before configure also skips the http/https check in readUrl.
            if (baseUrl == null) {
                String url = readUrl(cr);

                // Sets the base URL only when it has not been set already.
                if ((url != null) && (url.length() > 0)) {
                    setBaseUrl(url);
                }
            }
            // Copied as-is, possibly null, with no setter or validation.
            connectionPoolKey = cr.getValue("connectionpoolkey");

            setUserAgent(cr.getValue("useragent"));

            if (cr.countValues("header:name") > 0) {
                // Names and values pair by index and extras are dropped: three header:name values
                // with two header:value values give two headers. A later duplicate name overwrites
                // an earlier one in the table.
                int common = Math.min(cr.countValues("header:name"), cr.countValues("header:value"));
                for (int i = 0; i < common; ++i) {
                    setHeader(cr.getValueAt("header:name",i), cr.getValueAt("header:value", i));
                }
            }

            // Cookies pair the same way, but go into parameters through addParameter rather than
            // into headers.
            int cl = cr.countValues("cookiename");
            int cv = cr.countValues("cookievalue");
            for (int i = 0; i < Math.min(cl, cv); ++i) {
                addParameter(cr.getValueAt("cookiename", i), cr.getValueAt("cookievalue", i));
            }

            setSslCert(cr.getValue("sslcert"));
            setLocalHost(cr.getValue("localhost"));
            setSslClientCert(cr.getValue("SSLClientCert"));
            setSslClientCertPassword(cr.getValue("SSLClientCertPassword"));
            // A missing or empty subject becomes the wildcard "*".
            setSslClientCertSubject(StringUtils.isEmpty(cr.getValue("SSLClientCertSubject")) ? "*" : cr.getValue("SSLClientCertSubject"));
            setSslClientCertType(cr.getValue("SSLClientCertType"));
            // configure ssl settings based on argument passed in
            try{
                // SocketProviderFactory.create chooses the provider from the record. A null result
                // becomes DefaultSocketProvider.INSTANCE inside setSocketFactory, and any
                // exception aborts configure with the trust-store message.
                setSocketFactory(SocketProviderFactory.create(cr));
            } catch(Exception e){
                throw ExceptionWrapper.wrapWithMessage(e, Messages.format("Could not initialize platform trust store. Error: {0}", new Object[]{StringUtils.describe(e)}));
            }

            // Only a nonempty value replaces the form-urlencoded default.
            if (!StringUtils.isEmpty(cr.getValue("contenttype"))) {
                setContentType(cr.getValue("contenttype"));
            }
            // setHttpVersion throws for an unknown version, which aborts the rest of configure.
            setHttpVersion(cr.getValue("httpversion"));
            setTransferDataLimitFromText(cr.getValue("TransferDataLimit"));
            setIfModifiedSince(cr.getValue("ifmodifiedsince"));
            // True/False and numbers are mapped by parseRedirectSetting; other text keeps the
            // current maxRedirects.
            setMaxRedirects(parseRedirectSetting(cr.getValue("followredirects")));
            setAccept(cr.getValue("accept"));
            setReferer(cr.getValue("referer"));

            setLocalFile(cr.getValue("localfile"));
            setContentEncoding(cr.getValue("contentencoding"));

            // Same fallback pattern as the transfer limit: 262144 stays when HttpInBufferSize does
            // not parse.
            setHttpInBufferSize(StringUtils.toInt(cr.getValue("HttpInBufferSize"), this.httpInBufferSize));

            setAllowGetWithPostData(StringUtils.toBoolean(cr.getValue("AllowGETwithPostData"), this.allowGetWithPostData));

            // set binary contenttypes
            String [] binarytypes = {"application/x-protobuf", "application/grpc", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.document", "application/vnd.openxmlformats-officedocument.presentationml.document",
                    "application/octet-stream", "application/x-thrift", "application/zip", "application/x-zip-compressed",
                    "application/x-gzip", "application/x-tar"};
            // Forced to true on every configure call, overriding any earlier
            // setVerifyHostname(false).
            setVerifyHostname(true);
            // Each type is lower-cased on insert, so isText later reports these types as binary
            // whatever their case in a response.
            for(String type:binarytypes){
                markBinary(type);
            }

            //added explicitly the callers username and password
            setUserName(cr.getValue("user"));
            setPassword(cr.getValue("password"));
            setAuthScheme(cr.getValue("authscheme"));
            // The usentlmv1 value sets preAuthenticate with false as the fallback; it is separate
            // from the PreAuthenticate config entry added further down.
            setPreAuthenticate(StringUtils.toBoolean(cr.getValue("usentlmv1"), false));
            // With no test file the authentication value is used verbatim. With one, a Basic value
            // is built from user and password joined by a colon, turned into UTF-8 bytes and
            // passed through StringUtils.encode.
            if (StringUtils.isEmpty(cr.getValue("__httptestfile"))) {
                setAuthorization(cr.getValue("authentication"));
            } else {
                setAuthorization("Basic " + StringUtils.encode(StringUtils.toBytes(cr.getValue("user") + ":" + cr.getValue("password"), "UTF-8")));
            }
            // Every Kerberos value is copied even when null, replacing earlier ones.
            applyKerberosSettings(cr);
            setConnectionManager(connectionManager);

            // The logging-related settings below are read only when verbosity is nonempty;
            // otherwise they keep their defaults, e.g. hidingRequest stays false and sslSettings
            // stays null.
            if (!StringUtils.isEmpty(cr.getValue("verbosity"))) {
                setSslSettings(cr.getValue("logfile"));
                setVerbosity(cr.getValue("verbosity"));
                setHidingRequest(StringUtils.toBoolean(cr.getValue("hidingrequest"), false));
                setHidingResponse(StringUtils.toBoolean(cr.getValue("hidingresponse"), false));
                setConnectionId(cr.getValue("connectionid"));
                setUserQueryId(cr.getValue("userqueryid"));
                String sparams = cr.getValue("sensitiveurlparams");
                if (!StringUtils.isEmpty(sparams)) {
                    setSensitiveUrlParams(sparams);
                    // We hide the auth header so it's not in the request log
                    if(authScheme != null && StringUtils.equalsIgnoreCase(authScheme, "basic")) {
                        sensitiveUrlParams.add("Authorization");
                    }
                }
                String rAttrs = cr.getValue("sensitiveresponseattributes");
                if(!StringUtils.isEmpty(rAttrs)) {
                    setSensitiveResponseAttributes(rAttrs);
                }
            }

            if(!StringUtils.isEmpty(cr.getValue("attachfile"))) {
                // The file is opened here, during configure, and a missing file aborts
                // configuration with "Unable to open the file." The stream is closed here only
                // if a later configure step fails.
                loadFromFile(cr.getValue("attachfile"));
                // Captured right after loadFromFile so a failure in any later step can close it.
                attachedStream = getInputStream();
            }
            if (!StringUtils.isEmpty(cr.getValue("charset"))) {
                setCharset(cr.getValue("charset"));
            }
            if (!StringUtils.isEmpty(cr.getValue("retryoncommonerror"))) {
                setRetryOnCommonError(StringUtils.toBoolean(cr.getValue("retryoncommonerror"), true));
            }
            if (!StringUtils.isEmpty(cr.getValue("platformerrors"))) {
                // The comma-separated list is copied element by element into a new array,
                // replacing any earlier platformErrors.
                String[] perrors = StringUtils.split(cr.getValue("platformerrors"), true, ',');
                platformErrors = new String[perrors.length];
                for (int i=0; i<platformErrors.length; ++i){
                    platformErrors[i]=perrors[i];
                }
            }
            // Replaces status code arrays and appends error paths and retry rules from the same
            // record.
            this.applyRetryAndErrorSettings(cr);
            if (!StringUtils.isEmpty(cr.getValue("encodingsensitiveattributes"))) {
                setEncodingSensitiveAttributes(StringUtils.toBoolean(cr.getValue("encodingsensitiveattributes"), false));
            }

            if (!StringUtils.isEmpty(cr.getValue("encodingsensitivepostdata"))) {
                setEncodingSensitivePostData(StringUtils.toBoolean(cr.getValue("encodingsensitivepostdata"), false));
            }

            // Stored even when null, so a second configure call without __httptestfile clears an
            // earlier test file.
            httpTestFile = cr.getValue("__httptestfile");
            httpTestFileIsByteData = StringUtils.toBoolean(cr.getValue("__httpTestFileIsByteData"), httpTestFileIsByteData);

            String genHttpTestFile = cr.getValue("__genhttptestfile");
            String genHttpTestFileParams = cr.getValue("__genhttptestfileparams");
            String genHttpTestFileStreamDir = cr.getValue("__genhttptestfilestreamdir");
            if (!StringUtils.isEmpty(genHttpTestFile)) {
                // A generator is created only when __genhttptestfile is nonempty; otherwise any
                // earlier one is kept.
                generatedTestFile = TestFileGenerator.create(genHttpTestFile, genHttpTestFileStreamDir, genHttpTestFileParams);
            }

            setTimeout(StringUtils.toInt(cr.getValue("timeout"), timeout));

            // Throws on a scheme prefix or a trailing port, aborting configure before the
            // remaining proxy and firewall values are read.
            setProxyServer(cr.getValue("proxy_server"));
            setProxyAuto(cr.getValue("proxy_auto"));
            setProxyPort(StringUtils.toInt(cr.getValue("proxy_port"),0));
            setProxyUser(cr.getValue("proxy_user"));
            setProxyPassword(cr.getValue("proxy_password"));
            // The null check keeps the "auto" default when the key is absent.
            if (cr.getValue("proxy_ssltype") != null){
                setProxySslType(cr.getValue("proxy_ssltype"));
            }
            // Assigned directly; no setter exists for the token.
            proxyAuthToken = cr.getValue("proxy_authtoken");
            setProxyAuthScheme(cr.getValue("proxy_authscheme"));
            setProxyExceptions(cr.getValue("proxy_exceptions"));

            setFirewallServer(cr.getValue("firewall_server"));
            setFirewallPort(StringUtils.toInt(cr.getValue("firewall_port"), 0));
            setFirewallUser(cr.getValue("firewall_user"));
            setFirewallPassword(cr.getValue("firewall_password"));
            // A missing or empty firewall_type is stored as "" rather than null.
            setFirewallType(StringUtils.defaultIfEmpty(cr.getValue("firewall_type"), ""));

            // Each internalconfig value is appended verbatim, in record order.
            if (cr.countValues("internalconfig") > 0) {
                int internalConfigCount = cr.countValues("internalconfig");
                for (int i = 0; i < internalConfigCount; ++i) {
                    this.addConfigEntry(cr.getValueAt("internalconfig", i));
                }
            }

            String currentConfigProp = cr.getValue("recordtofile");
            if (!StringUtils.isEmpty(currentConfigProp)) {
                this.addConfigEntry("RecordToFile=\"" + currentConfigProp + "\"");
            }

            // UseInternalSecurityAPI wins: when both flags are true only its entry is added.
            // usesCustomSecurityApi later treats either entry the same way.
            if (StringUtils.toBoolean(cr.getValue("UseInternalSecurityAPI"), false)) {
                this.addConfigEntry("UseInternalSecurityAPI=true");
            } else if (StringUtils.toBoolean(cr.getValue("UseManagedSecurityAPI"), false)) {
                this.addConfigEntry("UseManagedSecurityAPI=true");
            }

            if (StringUtils.toBoolean(cr.getValue("UsePlatformHTTP"), false)) {
                this.addConfigEntry("UsePlatformHTTPClient=true");
            }

            // An explicit SSLEnabledProtocols value is passed through; otherwise a fixed default
            // entry is added, so each configure call adds exactly one SSLEnabledProtocols entry.
            if (!StringUtils.isEmpty(cr.getValue("SSLEnabledProtocols"))) {
                this.addConfigEntry("SSLEnabledProtocols=" + cr.getValue("SSLEnabledProtocols"));
            } else {
                this.addConfigEntry("SSLEnabledProtocols=16320");
            }

            if (StringUtils.toBoolean(cr.getValue("PreAuthenticate"), false)) {
                this.addConfigEntry("PreAuthenticate=true");
            }

            if (!StringUtils.isEmpty(cr.getValue("PostDataAfterNegotiate"))) {
                // Added only when the key has a value; the entry holds the parsed boolean, with
                // true as the fallback for text that is not a boolean.
                this.addConfigEntry("PostDataAfterNegotiate="+StringUtils.toBoolean(cr.getValue("PostDataAfterNegotiate"), true));
            }
            // Always added, reading true when AlwaysFireStartTransfer is missing.
            this.addConfigEntry("AlwaysFireStartTransfer=" + StringUtils.toBoolean(cr.getValue("AlwaysFireStartTransfer"), true));
            // Set last, so a failed configure leaves the previous listener in place.
            setListener(listener);
        } catch (Exception e) {
            // Closing errors are swallowed so the exception that is rethrown is the one that
            // stopped configuration.
            if (attachedStream != null) {
                try {
                    attachedStream.close();
                } catch (Exception ignored) {
                }
            }
            // Every exception, including a QueryException from a setter, is passed through
            // ExceptionWrapper.wrap.
            throw ExceptionWrapper.wrap((Throwable) e);
        }
    }

    /**
     * Overwrites every Kerberos field from the record, nulls included; TCP use falls back to true
     * and CNAME lookup to false through parseBoolean's second argument.
     */
    public void applyKerberosSettings(ColumnRecord cr) throws QueryException {
        setKerberosSpn(cr.getValue("kerberosspn"));
        setKerberosRealm(cr.getValue("kerberosrealm"));
        setKerberosKdc(cr.getValue("kerberoskdc"));
        setKerberosServiceRealm(cr.getValue("kerberosservicerealm"));
        setKerberosServiceKdc(cr.getValue("kerberosservicekdc"));
        setKerberosToken(cr.getValue("kerberostoken"));
        setKerberosTicketCache(cr.getValue("kerberosTicketCache"));
        setKerberosKeytabFile(cr.getValue("kerberosKeytabFile"));
        setKerberosEncryptionTypes(cr.getValue("kerberosEncryptionTypes"));
        setKerberosUseTcp(StringUtils.parseBoolean(cr.getValue("kerberosUseTCP"), true));
        setKerberosCNameLookup(StringUtils.parseBoolean(cr.getValue("KerberosCNameLookup"), false));
    }

    /**
     * Private, so the listener can be supplied only through the constructor or configure.
     */
    private void setListener(RequestListener listener) {
        this.listener = listener;
    }



    /*
     * Returns the value sent as the Accept header.
     */
    public String getAccept() {
        return accept;
    }


    /*
     * Sets the value sent as the Accept header.
     */
    public void setAccept(String accept) {
        this.accept = accept;
    }



    /*
     * Returns the input stream
     */
    public InputStream getInputStream() {
        return this.inputStream;
    }


    /*
     * Opens the given file as the input stream
     */
    public void loadFromFile(String infile) throws QueryException {
        try {
            // Any failure, such as a missing path, is rethrown with the message "Unable to open
            // the file." and leaves the previous stream and streamAttached unchanged.
            setInputStream(new FileInputStream(infile));
        } catch (Exception e) {
            throw ExceptionWrapper.wrapWithMessage(e, Messages.format("Unable to open the file.", null));
        }
    }


    /*
     * Sets the input stream; a null stream is ignored
     */
    public void setInputStream(InputStream ins) throws QueryException {
        // A null argument changes nothing, so this never clears streamAttached;
        // setStreamAttached(false) does that.
        if (ins != null) {
            inputStream = ins;
            streamAttached = true;
        }
    }


    public String getAuthScheme() {
        return authScheme;
    }

    public void setAuthScheme(String authScheme) {
        this.authScheme = authScheme;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }



    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Returns the name/value pairs read from the cookie settings.
     */
    public Hashtable<String, String> getParameters() {
        return parameters;
    }

    public void addParameter(String name, String val) {
        // Hashtable throws NullPointerException for a null name or value, so a cookie pair with a
        // null value fails here.
        parameters.put(name, val);
    }

    public void markBinary(String contentType) {
        // Hashtable throws NullPointerException for a null type, and the lower-casing call already
        // fails on null before the put.
        binaryContentTypes.put(contentType.toLowerCase(), "binary");
    }

    /**
     * An empty type counts as text. Otherwise the part before the first ';' is lower-cased and
     * looked up: "Application/Zip; name=a" becomes "application/zip", whose stored value "binary"
     * does not equal "text", so the result is false. Unlisted types such as "image/png" return
     * true.
     */
    public boolean isText(String contentType) {
        if (StringUtils.isEmpty(contentType))
            return true;

        String conType = StringUtils.split(contentType.toLowerCase(), true, ";")[0];

        if (binaryContentTypes.containsKey(conType))
            return binaryContentTypes.get(conType).equals("text");

        //always return text if not explicitly marked binary
        return true;
    }

    public List<String> getConfigEntries() {
        return configEntries;
    }

    public void addConfigEntry(String configEntry) {
        configEntries.add(configEntry);
    }

    /**
     * Compares whole entries ignoring case, so only the exact "=true" forms count;
     * "UseManagedSecurityAPI=false" does not.
     */
    public boolean usesCustomSecurityApi() {
        for (String entry : configEntries) {
            if (StringUtils.equalsIgnoreCase(entry, "UseInternalSecurityAPI=true")) {
                return true;
            }
            if (StringUtils.equalsIgnoreCase(entry, "UseManagedSecurityAPI=true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole-entry comparison ignoring case: "preauthenticate=TRUE" matches "PreAuthenticate=true",
     * but "PreAuthenticate" alone does not.
     */
    public boolean hasConfigEntry(String entry) {
        for (String configEntry : this.configEntries) {
            if (StringUtils.equalsIgnoreCase(configEntry, entry)) {
                return true;
            }
        }
        return false;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }


    public String getUserQueryId(){
        return this.userQueryId;
    }

    public void setUserQueryId(String userQueryId){
        this.userQueryId = userQueryId;
    }

    public String getConnectionPoolKey() {
        return connectionPoolKey;
    }

    public void setConnectionPoolKey(String connectionPoolKey) {
        this.connectionPoolKey = connectionPoolKey;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }


    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public boolean isEncodingSensitivePostData() {
        return encodingSensitivePostData;
    }

    public void setEncodingSensitivePostData(boolean encodingSensitivePostData) {
        this.encodingSensitivePostData = encodingSensitivePostData;
    }

    public void setEncodingSensitiveAttributes(boolean encodingSensitiveAttributes) {
        this.encodingSensitiveAttributes = encodingSensitiveAttributes;
    }

    public boolean isEncodingSensitiveAttributes() {
        return encodingSensitiveAttributes;
    }

    /**
     * The status code arrays are replaced while error paths and retry rules are appended. Example:
     * two errorretrypath values with one errormaxreqretries value give rule 0 its parsed max
     * retries (-1 if not an integer) while rule 1 keeps whatever RetryRule starts with; both rules
     * share the single retrymatch value.
     */
    public void applyRetryAndErrorSettings(ColumnRecord cr) throws QueryException {
        if (!StringUtils.isEmpty(cr.getValue("retrystatuscodes"))) {
            String[] retrystatuscodes = StringUtils.split(cr.getValue("retrystatuscodes"), true, ',');
            retryStatusCodes = new int[retrystatuscodes.length];
            for (int i = 0; i < retrystatuscodes.length; ++i) {
                retryStatusCodes[i] = StringUtils.parseInt(retrystatuscodes[i]);
            }
        }
        if (!StringUtils.isEmpty(cr.getValue("keynotfoundstatuscodes"))) {
            String[] keynotfoundstatuscodes = StringUtils.split(cr.getValue("keynotfoundstatuscodes"), true, ',');
            keyNotFoundStatusCodes = new int[keynotfoundstatuscodes.length];
            for (int i = 0; i < keynotfoundstatuscodes.length; ++i) {
                keyNotFoundStatusCodes[i] = StringUtils.parseInt(keynotfoundstatuscodes[i]);
            }
        }
        if (!StringUtils.isEmpty(cr.getValue("errormessageencoding"))) {
            setErrorMessageEncoding(cr.getValue("errormessageencoding"));
        }
        int errorCodePathCount = cr.countValues("errorcodepath");
        if (errorCodePathCount > 0) {
            for (int i = 0; i < errorCodePathCount; ++i) {
                this.errorCodePaths.add(cr.getValueAt("errorcodepath", i));
            }
        }
        int errorMessagePathCount = cr.countValues("errormessagepath");
        if (errorMessagePathCount > 0) {
            for (int i = 0; i < errorMessagePathCount; ++i) {
                this.errorMessagePaths.add(cr.getValueAt("errormessagepath", i));
            }
        }
        int errorRetryPathCount = cr.countValues("errorretrypath");
        if (errorRetryPathCount > 0) {
            String globalRetryMatch = cr.getValue("retrymatch");
            for (int i = 0; i < errorRetryPathCount; ++i) {
                RetryRule retryRule = new RetryRule();
                retryRule.setPath(cr.getValueAt("errorretrypath", i));
                retryRule.setValue(cr.getValueAt("errorretryvalue", i));
                if (cr.countValues("errormaxreqretries") > i) {
                    retryRule.setMaxRetries(StringUtils.toInt(cr.getValueAt("errormaxreqretries", i), -1));
                }
                if (cr.countValues("errorretrywaittime") > i) {
                    retryRule.setWaitTime(StringUtils.toInt(cr.getValueAt("errorretrywaittime", i), -1));
                }
                retryRule.setMatch(globalRetryMatch);
                this.retryRules.add(retryRule);
            }
        }
    }

    /**
     * Mirrors applyRetryAndErrorSettings but reads string arrays from a map. A missing key leaves
     * its field alone, and for errormessageencoding and retrymatch only the first element is used.
     */
    public void applyRetryAndErrorMap (Hashtable<String, String[]> retryAndErrorMap) throws QueryException {

        String[] retryStatusCodeArray = retryAndErrorMap.get("retrystatuscodes");

        if (retryStatusCodeArray != null) {
            retryStatusCodes = new int[retryStatusCodeArray.length];
            for (int i = 0; i < retryStatusCodeArray.length; ++i) {
                retryStatusCodes[i] = StringUtils.parseInt(retryStatusCodeArray[i]);
            }
        }

        String[] errormessageencodingArray = retryAndErrorMap.get("errormessageencoding");
        if((errormessageencodingArray != null) && (retryAndErrorMap.size() > 0)){
            setErrorMessageEncoding(errormessageencodingArray[0]);
        }

        String[] errorcodepathArray = retryAndErrorMap.get("errorcodepath");
        if (errorcodepathArray != null)
        {
            for (int i = 0; i < errorcodepathArray.length; ++i) {
                this.errorCodePaths.add(errorcodepathArray[i]);
            }
        }

        String[] errormessagepathArray = retryAndErrorMap.get("errormessagepath");
        if (errormessagepathArray != null) {
            for (int i = 0; i < errormessagepathArray.length; ++i) {
                this.errorMessagePaths.add(errormessagepathArray[i]);
            }
        }

        String[] errorretrypathArray = retryAndErrorMap.get("errorretrypath");
        if ((errorretrypathArray != null) && (errorretrypathArray.length > 0)) {
            String globalRetryMatch = null;
            String[] retrymatchArray = retryAndErrorMap.get("retrymatch");
            if (retrymatchArray != null && retrymatchArray.length > 0){
                globalRetryMatch = retrymatchArray[0];
            }
            String[] errorretryvalueArray = retryAndErrorMap.get("errorretryvalue");
            String[] errormaxreqretriesArray = retryAndErrorMap.get("errormaxreqretries");
            String[] errorretrywaittimeArray = retryAndErrorMap.get("errorretrywaittime");

            for (int i = 0; i < errorretrypathArray.length; ++i) {
                RetryRule retryRule = new RetryRule();
                retryRule.setPath(errorretrypathArray[i]);
                // A value array shorter than the path array gives the later rules a null value:
                // paths [a, b] with values [x] leave rule b with null.
                retryRule.setValue((errorretryvalueArray != null && errorretryvalueArray.length > i) ? errorretryvalueArray[i] : null);

                if (errormaxreqretriesArray != null && errormaxreqretriesArray.length > i) {
                    retryRule.setMaxRetries(StringUtils.toInt(errormaxreqretriesArray[i], -1));
                }
                if (errorretrywaittimeArray != null && errorretrywaittimeArray.length > i) {
                    retryRule.setWaitTime(StringUtils.toInt(errorretrywaittimeArray[i], -1));
                }
                retryRule.setMatch(globalRetryMatch);
                this.retryRules.add(retryRule);
            }
        }
    }

    public void addErrorCodePath(String errorCode) {
        this.errorCodePaths.add(errorCode);
    }

    public void addErrorMessagePath(String errorMessage) {
        this.errorMessagePaths.add(errorMessage);
    }

    public Vector<String> getErrorCodePaths() {
        return errorCodePaths;
    }

    public String getErrorMessageEncoding() {
        return errorMessageEncoding;
    }

    public void setErrorMessageEncoding(String errorMessageEncoding) {
        this.errorMessageEncoding = errorMessageEncoding;
    }

    public Vector<String> getErrorMessagePaths() {
        return errorMessagePaths;
    }

    public String getFirewallPassword() {
        return firewallPassword;
    }

    public void setFirewallPassword(String firewallPassword) {
        this.firewallPassword = firewallPassword;
    }

    public int getFirewallPort() {
        return firewallPort;
    }

    public void setFirewallPort(int firewallPort) {
        this.firewallPort = firewallPort;
    }

    public String getFirewallServer() {
        return firewallServer;
    }

    public void setFirewallServer(String firewallServer) {
        this.firewallServer = firewallServer;
    }

    public String getFirewallType() {
        return firewallType;
    }

    public void setFirewallType(String firewallType) {
        this.firewallType = firewallType;
    }

    public String getFirewallUser() {
        return firewallUser;
    }

    public void setFirewallUser(String firewallUser) {
        this.firewallUser = firewallUser;
    }

    /**
     * Returns the header map of the query.
     */
    public Hashtable getHeaders() {
        return headers;
    }

    //adding custom header to a map
    public Hashtable buildHeaders() {
        // Hashtable.clone is shallow: the copy shares the key and value objects, and the puts
        // below do not touch headers. A derived value replaces a custom header only on an exact
        // key match, so a custom "Accept" is overwritten when accept is set while a lower-case
        // "accept" would remain beside it.
        Hashtable h = ((Hashtable) headers.clone());

        if (!StringUtils.isEmpty(getAuthorization())) {
            h.put("Authorization", getAuthorization());
        }
        if (!StringUtils.isEmpty(getUserAgent())) {
            h.put("User-Agent", getUserAgent());
        }
        if (!StringUtils.isEmpty(getAccept())) {
            h.put("Accept", getAccept());
        }
        // contentEncoding is sent as Accept-Encoding, not as Content-Encoding.
        if (!StringUtils.isEmpty(getContentEncoding())) {
            h.put("Accept-Encoding", getContentEncoding());
        }
        // Because contentType defaults to form-urlencoded, Content-Type is added unless it was set
        // to an empty or null value.
        if (!StringUtils.isEmpty(getContentType())) {
            h.put("Content-Type", getContentType());
        }
        if (!StringUtils.isEmpty(getIfModifiedSince())) {
            h.put("If-Modified-Since", getIfModifiedSince());
        }
        if (!StringUtils.isEmpty(getReferer())) {
            h.put("Referer", getReferer());
        }
        return h;
    }

    public String getHeader(String key) {
        if (headers.containsKey(key)) {
            return (String) headers.get(key);
        }
        return null;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public int getMaxRedirects() {
        return maxRedirects;
    }

    public void setMaxRedirects(int redir) throws QueryException {
        // Stores any integer unchecked; configure reaches it through parseRedirectSetting.
        this.maxRedirects = redir;
    }

    public boolean isHidingRequest() {
        return hidingRequest;
    }

    public void setHidingRequest(boolean hidingRequest) throws QueryException {
        this.hidingRequest = hidingRequest;
    }

    public boolean isHidingResponse() {
        return hidingResponse;
    }

    public void setHidingResponse(boolean hidingResponse) throws QueryException {
        this.hidingResponse = hidingResponse;
    }

    public String getHttpTestFile() {
        return httpTestFile;
    }

    public void setHttpTestFile(String httpTestFile) {
        this.httpTestFile = httpTestFile;
    }

    public boolean isHttpTestFileByteData() {
        return httpTestFileIsByteData;
    }

    public void setHttpTestFileIsByteData(boolean isByteData) {
        this.httpTestFileIsByteData = isByteData;
    }

    public String getHttpVersion() {
        return httpVersion;
    }

    public void setHttpVersion(String httpVersion) throws QueryException {
        // Normalizes to one of three strings: empty becomes "1.1", "1" or "1.0" become "1.0", "2"
        // or "2.0" become "2.0". Anything else, such as "1.2", throws and leaves the field
        // unchanged.
        if (StringUtils.isEmpty(httpVersion)) {
            this.httpVersion = "1.1";
        } else if (httpVersion.equals("1.0") || httpVersion.equals("1")) {
            this.httpVersion = "1.0";
        } else if (httpVersion.equals("1.1")) {
            this.httpVersion = "1.1";
        } else if (httpVersion.equals("2.0") || httpVersion.equals("2")) {
            this.httpVersion = "2.0";
        } else {
            throw Messages.createError("Unknown HTTP Protocol version: {0}", httpVersion);
        }
    }

    public String getIfModifiedSince() {
        return ifModifiedSince;
    }

    public void setIfModifiedSince(String ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince;
    }

    public boolean isPreAuthenticate() {
        return preAuthenticate;
    }

    public void setPreAuthenticate(boolean preAuthenticate) {
        this.preAuthenticate = preAuthenticate;
    }

    public boolean isAllowGetWithPostData() {
        return allowGetWithPostData;
    }

    public void setAllowGetWithPostData(boolean allowGetWithPostData) {
        this.allowGetWithPostData = allowGetWithPostData;
    }

    public String getKerberosSpn() {
        return kerberosSpn;
    }

    public void setKerberosSpn(String kerberosSpn) {
        this.kerberosSpn = kerberosSpn;
    }

    public String getKerberosRealm() {
        return kerberosRealm;
    }

    public void setKerberosRealm(String kerberosRealm) {
        this.kerberosRealm = kerberosRealm;
    }

    public String getKerberosKdc() {
        return kerberosKdc;
    }

    public void setKerberosKdc(String kerberosKdc) {
        this.kerberosKdc = kerberosKdc;
    }

    public String getKerberosServiceRealm() {
        return kerberosServiceRealm;
    }

    public void setKerberosServiceRealm(String kerberosServiceRealm) {
        this.kerberosServiceRealm = kerberosServiceRealm;
    }

    public String getKerberosServiceKdc() {
        return kerberosServiceKdc;
    }

    public void setKerberosServiceKdc(String kerberosServiceKdc) {
        this.kerberosServiceKdc = kerberosServiceKdc;
    }

    public String getKerberosToken() {
        return kerberosToken;
    }

    public void setKerberosToken(String kerberosToken) {
        this.kerberosToken = kerberosToken;
    }

    public String getKerberosTicketCache() {
        return kerberosTicketCache;
    }

    public void setKerberosTicketCache(String kerberosTicketCache) {
        this.kerberosTicketCache = kerberosTicketCache;
    }

    public String getKerberosKeytabFile() {
        return kerberosKeytabFile;
    }

    public void setKerberosKeytabFile(String kerberosKeytabFile) {
        this.kerberosKeytabFile = kerberosKeytabFile;
    }

    public String getKerberosEncryptionTypes() {
        return kerberosEncryptionTypes;
    }

    public void setKerberosEncryptionTypes(String kerberosEncryptionTypes) {
        this.kerberosEncryptionTypes = kerberosEncryptionTypes;
    }

    public boolean isKerberosUseTcp() {
        return kerberosUseTcp;
    }

    public void setKerberosUseTcp(boolean kerberosUseTcp) {
        this.kerberosUseTcp = kerberosUseTcp;
    }

    public boolean isSkipCertVerification() {
        return skipCertVerification;
    }

    public void setSkipCertVerification(boolean skipCertVerification) {
        this.skipCertVerification = skipCertVerification;
    }

    public boolean isKerberosCNameLookup() {
        return kerberosCNameLookup;
    }

    public void setKerberosCNameLookup(boolean kerberosCNameLookup) {
        this.kerberosCNameLookup = kerberosCNameLookup;
    }

    public int[] getKeyNotFoundStatusCodes() {
        return keyNotFoundStatusCodes;
    }

    public void setKeyNotFoundStatusCodes(int[] keyNotFoundStatusCodes) {
        this.keyNotFoundStatusCodes = keyNotFoundStatusCodes;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }



    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }


    public String getLocalHost() {
        return localHost;
    }


    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }


    // getters for the connection manager instance
    public HttpConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public void setConnectionManager(HttpConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }



    // getters for socket connection creation instance
    public HttpSocketProvider getSocketFactory() {
        return socketFactory;
    }

    public void setSocketFactory(HttpSocketProvider socketFactory) {
        // Once this setter runs the field is never null, because a null argument is swapped for
        // the shared default provider.
        if (socketFactory == null){
            socketFactory = DefaultSocketProvider.INSTANCE;
        }
        this.socketFactory =  socketFactory;
    }

    public void setSslSettings(String logFile) {
        this.sslSettings = logFile;
    }

    public TestFileGenerator getGeneratedTestFile() {
        return generatedTestFile;
    }

    public void setGeneratedTestFile(TestFileGenerator generatedTestFile) {
        this.generatedTestFile = generatedTestFile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProxyAuto() {
        return proxyAuto;
    }

    public void setProxyAuto(String proxyAuto) {
        this.proxyAuto = proxyAuto;
    }

    public String getProxyAuthScheme() {
        return this.proxyAuthScheme;
    }

    public void setProxyAuthScheme(String proxyAuthScheme) {
        this.proxyAuthScheme = proxyAuthScheme;
    }

    public String getProxyAuthToken() {
        return this.proxyAuthToken;
    }

    public String getProxyExceptions() {
        return proxyExceptions;
    }

    public void setProxyExceptions(String proxyExceptions) {
        this.proxyExceptions = proxyExceptions;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(String proxyServer) throws QueryException {
        if (!StringUtils.isEmpty(proxyServer)) {
            if (StringUtils.startsWith(proxyServer, "http://", true)) {
                throw Messages.configurationError("The ProxyServer property is invalid. Please remove {0} from the value.","http://");
            }
            else if (StringUtils.startsWith(proxyServer, "https://", true)) {
                throw Messages.configurationError("The ProxyServer property is invalid. Please remove {0} from the value.","https://");
            }
            else if (StringUtils.contains(proxyServer, ":", true)) {
                // Only throw an exception if we believe that what follows ':' is the port
                String possibleport = proxyServer.substring(proxyServer.lastIndexOf(":") + 1);
                if (StringUtils.isNumeric(possibleport)) {
                    throw Messages.configurationError("The ProxyServer property is invalid. Please remove the port from the value.");
                }
            }
        }

        // Reached only after all checks pass, so a rejected value leaves the previous proxy server
        // in place.
        this.proxyServer = proxyServer;
    }


    public String getProxySslType() {
        return this.proxySslType;
    }

    public void setProxySslType(String proxySslType) {
        this.proxySslType = proxySslType;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public boolean isRetryOnCommonError() {
        return retryOnCommonError;
    }

    public void setRetryOnCommonError(boolean retryOnCommonError) {
        this.retryOnCommonError = retryOnCommonError;
    }

    public Vector<RetryRule> getRetryRules() {
        return retryRules;
    }

    public String[] getPlatformErrors() {
        return platformErrors;
    }

    public void setPlatformErrors(String[] platformErrors) {
        this.platformErrors = platformErrors;
    }

    public int[] getRetryStatusCodes() {
        return retryStatusCodes;
    }

    public void setRetryStatusCodes(int[] retryStatusCodes) {
        this.retryStatusCodes = retryStatusCodes;
    }

    public void setSensitiveUrlParams(String s) {
        // Builds a fresh list split on commas, dropping earlier entries, including an
        // Authorization entry added by configure.
        this.sensitiveUrlParams = ParquetUtils.arrayToList(StringUtils.split(s, true, ','));
    }

    public ArrayList<String> getSensitiveUrlParams() {
        return this.sensitiveUrlParams;
    }

    public void setSensitiveResponseAttributes(String rAttrs) {
        // Replaces the previous list in the same way as setSensitiveUrlParams.
        this.sensitiveResponseAttributes = ParquetUtils.arrayToList(StringUtils.split(rAttrs, true, ','));
    }

    public ArrayList<String> getSensitiveResponseAttributes() {
        return this.sensitiveResponseAttributes;
    }

    public ArrayList<String> getExcludedAttributes() {
        return this.excludedAttributes;
    }

    public ArrayList<String> getExcludedPostAttributes(){
        return this.excludedPostAttributes;
    }

    public ArrayList<String> getExcludedResponseAttributes(){
        return this.excludedResponseAttributes;
    }

    // getters for SSL certificate support

    public String getSslCert() {
        return sslCert;
    }

    public void setSslCert(String sslCert) {
        this.sslCert = sslCert;
    }


    // getters for SSL client certificate support

    public String getSslClientCert() {
        return this.sslClientCert;
    }

    public void setSslClientCert(String sslClientCert) {
        this.sslClientCert = sslClientCert;
    }

    public String getSslClientCertPassword() {
        return this.sslClientCertPassword;
    }

    public void setSslClientCertPassword(String sslClientCertPassword) {
        this.sslClientCertPassword = sslClientCertPassword;
    }

    public String getSslClientCertSubject() {
        return this.sslClientCertSubject;
    }

    public void setSslClientCertSubject(String sslClientCertSubject) {
        this.sslClientCertSubject = sslClientCertSubject;
    }

    public String getSslClientCertType() {
        return this.sslClientCertType;
    }

    public void setSslClientCertType(String sslClientCertType) {
        this.sslClientCertType = sslClientCertType;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    public void setRetryLimit(int limit) {
        this.retryLimit = limit;
    }

    public int getTransferDataLimit() {
        return transferDataLimit;
    }

    public void setTransferDataLimitFromText(String lim) throws QueryException {
        // A missing or non-integer value keeps the current limit.
        setTransferDataLimit(StringUtils.toInt(lim, this.transferDataLimit));
    }

    public void setTransferDataLimit(int limit) {
        transferDataLimit = limit;
    }

    public int getHttpInBufferSize() {
        return httpInBufferSize;
    }

    public void setHttpInBufferSize(int size) {
        httpInBufferSize = size;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeOut) {
        this.timeout = timeOut;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isStreamAttached() {
        return streamAttached;
    }

    public void setStreamAttached(boolean stat) {
        this.streamAttached = stat;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isUseKeepAlive() {
        return useKeepAlive;
    }

    public void setUseKeepAlive(boolean UseKeepAlive) {
        this.useKeepAlive = UseKeepAlive;
    }

    public boolean isAutoDecompress() {
        return autoDecompress;
    }

    public void setVerbosity(String v) throws QueryException {
        // Text that is not an integer gives 1, so a set but unreadable verbosity still differs
        // from the unset -1.
        this.verbosity = StringUtils.toInt(v, 1);
    }

    public RequestListener getListener() {
        return listener;
    }

    public boolean isVerifyHostname() {
        return verifyHostname;
    }

    public void setVerifyHostname(boolean verifyHostname) {
        this.verifyHostname = verifyHostname;
    }

    public ResponseFilter getResponseFilter() {
        return responseFilter;
    }

    //creating request builder for error handling
    public ErrorFactory.ErrorBuilder createRequestBuilder(String resource) {
        // Reads baseUrl at call time, so the http.url property reflects whatever URL is set when
        // the error is built.
        ErrorFactory.ErrorBuilder requestBuilder = new ErrorFactory.ErrorBuilder()
                .source(ErrorCategory.HTTP)
                .property("http.url", UrlFormatter.format(this.baseUrl));
        return requestBuilder;
    }

    /**
     * "True" and "False" in any case map to 1 and 0; other text is parsed as an integer, e.g. "5"
     * gives 5, and missing or unparsable input falls back to the current maxRedirects, 1 on a
     * fresh object.
     */
    private int parseRedirectSetting(String followRedirects) throws QueryException {
        if (StringUtils.equalsIgnoreCase(followRedirects, "True")) {
            return 1;
        } else if (StringUtils.equalsIgnoreCase(followRedirects, "False")) {
            return 0;
        } else {
            return StringUtils.toInt(followRedirects, this.maxRedirects);
        }
    }

    private String readUrl(ColumnRecord cr) throws QueryException {
        String urlCol = cr.getValue("url");
        if (urlCol != null && !urlCol.toLowerCase().startsWith("http://") && !urlCol.toLowerCase().startsWith("https://"))
            throw Messages.createError("The url must begin with http:// or https://");
        return urlCol;
    }
}
