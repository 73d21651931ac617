package TelnoLin;

/**
 * The options of a script run: how it may run and, when a host serves it, the host's request and
 * proxy settings.
 */
public class RequestOptions {

    /**
     * The run may not reach outside what its connection allows.
     */
    public boolean restricted;
    /**
     * Parsed script files may be kept for later runs.
     */
    public boolean cacheFiles;
    public String serverUrl;
    public String requestPath;
    public String proxyServer;
    public String proxyPort;
    public String proxyUser;
    public String proxyPassword;
    public String proxySsl;
    public String proxyAuthScheme;
    public String proxyAuto;
    public String[] sslProtocols;
    public String settings;
    public String serialNumber;
}
