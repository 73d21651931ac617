package TelnoLin;

import javax.net.ssl.SSLContext;

/**
 * The JDK's default TLS context: its trust store and no client certificate.
 */
public final class DefaultSocketProvider implements HttpSocketProvider {

    public static final DefaultSocketProvider INSTANCE = new DefaultSocketProvider();

    private DefaultSocketProvider() {
    }

    @Override
    public SSLContext getSslContext() throws Exception {
        return SSLContext.getDefault();
    }
}
