package TelnoLin;

import javax.net.ssl.SSLContext;

/**
 * Gives HTTP requests the TLS context their connections are made with (see HttpRequestSettings).
 */
public interface HttpSocketProvider {

    SSLContext getSslContext() throws Exception;
}
