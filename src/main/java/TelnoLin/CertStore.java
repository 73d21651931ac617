package TelnoLin;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * The JDK trust store as a job's HTTPS requests use it: check() verifies the chain a server
 * presents (and its host name), validate() gives the verdict on its certificate. A store that
 * can't be loaded is disabled and accepts nothing.
 */
class CertStore {

    private final X509ExtendedTrustManager jdk;

    private X509Certificate[] chain;

    private String failure;

    CertStore() {
        X509ExtendedTrustManager found = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
                if (manager instanceof X509ExtendedTrustManager)
                    found = (X509ExtendedTrustManager) manager;
        } catch (Exception e) {
            // no trust store: disabled
        }
        this.jdk = found;
    }

    public boolean isDisabled() {
        return jdk == null;
    }

    /**
     * Checks a server's chain; the reason it is not trusted, or null.
     */
    synchronized String check(X509Certificate[] chain, String authType, SSLEngine engine) {
        this.chain = chain;
        if (isDisabled())
            return failure = "the trust store could not be loaded";
        try {
            if (engine == null)
                jdk.checkServerTrusted(chain, authType);
            else
                jdk.checkServerTrusted(chain, authType, engine);
            failure = null;
        } catch (CertificateException e) {
            failure = e.getMessage();
        }
        return failure;
    }

    /**
     * Accepts the certificate (action[0]) when the checked chain starts with it and is trusted;
     * an accepted one stays accepted. A refusal is logged.
     */
    synchronized void validate(ConnectionHandle handle, byte[] cert, SslConnection.Target target, boolean[] action) {
        try {
            if (!action[0] && failure == null && chain != null && Arrays.equals(chain[0].getEncoded(), cert))
                action[0] = true;
        } catch (CertificateException e) {
            failure = e.getMessage();
        }
        if (!action[0])
            handle.getLogger().log(1, LogCategory.EXCEPTION, "The certificate of " + target + " is not trusted: " + failure);
    }
}
