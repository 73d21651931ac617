package TelnoLin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Makes the TLS context of a request's settings.
 */
public final class SocketProviderFactory {

    private SocketProviderFactory() {
    }

    /**
     * A TLS context that presents the client certificate SSLClientCert (a PKCS#12 file, with
     * SSLClientCertPassword); null, for the default, when none is set.
     */
    public static HttpSocketProvider create(ColumnRecord cr) throws Exception {
        String cert = cr.getValue("SSLClientCert");
        if (StringUtils.isEmpty(cert))
            return null;
        char[] password = StringUtils.defaultIfEmpty(cr.getValue("SSLClientCertPassword"), "").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(cert)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return () -> context;
    }
}
