package TelnoLin;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What shares HTTP connections between the requests of a connection (see HttpRequestSettings):
 * one JDK client for each TLS setup, proxy and timeout, kept while its TLS setup is in use.
 */
public class HttpConnectionManager {

    private final Map<HttpSocketProvider, Map<String, HttpClient>> clients = new WeakHashMap<>();

    /**
     * The client for the settings' TLS context (getSocketFactory), proxy and timeout; it follows
     * no redirects of its own.
     */
    public synchronized HttpClient getClient(HttpRequestSettings settings) throws Exception {
        HttpSocketProvider tls = tlsOf(settings);
        String key = settings.getProxyServer() + ":" + settings.getProxyPort() + ":" + settings.getProxyUser() + ":" + settings.getTimeout();
        Map<String, HttpClient> byKey = clients.computeIfAbsent(tls, t -> new HashMap<>());
        HttpClient client = byKey.get(key);
        if (client == null) {
            byKey.put(key, client = newClient(settings));
        }
        return client;
    }

    private static HttpSocketProvider tlsOf(HttpRequestSettings settings) {
        return settings.getSocketFactory() == null ? DefaultSocketProvider.INSTANCE : settings.getSocketFactory();
    }

    /**
     * A client of its own for the settings, shared with nothing.
     */
    static HttpClient newClient(HttpRequestSettings settings) throws Exception {
        HttpClient.Builder builder = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).sslContext(tlsOf(settings).getSslContext());
        if (settings.getTimeout() > 0)
            builder.connectTimeout(Duration.ofSeconds(settings.getTimeout()));
        if (!StringUtils.isEmpty(settings.getProxyServer())) {
            builder.proxy(ProxySelector.of(new InetSocketAddress(settings.getProxyServer(), settings.getProxyPort() > 0 ? settings.getProxyPort() : 80)));
            String user = settings.getProxyUser();
            String password = StringUtils.defaultIfEmpty(settings.getProxyPassword(), "");
            if (!StringUtils.isEmpty(user))
                builder.authenticator(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password.toCharArray()) : null;
                    }
                });
        }
        return builder.build();
    }
}
