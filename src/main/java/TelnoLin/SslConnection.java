/*
 * Builds the TLS context for a file writer job's HTTPS requests, with one trust manager that
 * refuses every client certificate. Each server chain goes to the job's CertStore and then to a
 * CertVerifier. The store's check yields a message, and the verifier decides through a one-element
 * flag array whether the handshake proceeds; a false flag fails it with that message. The context
 * is handed out through an HttpSocketProvider lambda.
 */
package TelnoLin;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * The TLS of a writer's HTTPS requests: the server's certificate is accepted as CertVerifier
 * decides (the job's CertStore, the JDK trust store with the host name check, else the
 * certificate SSLServerCert names).
 */
final class SslConnection {

    private SslConnection() {
    }

    /**
     * The server a TLS session is for.
     */
    static final class Target {

        final String host;

        final int port;

        Target(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            // A negative port means none, and the host is then shown alone.
            return port < 0 ? host : host + ":" + port;
        }
    }

    /**
     * The TLS context of the job's requests to one server.
     */
    static HttpSocketProvider provider(FileWriteJob job, CertVerifier verifier) throws ActionException {
        CertStore store = job.getCertStore();
        X509ExtendedTrustManager trust = new X509ExtendedTrustManager() {
            // The store checks the whole chain, but only the leaf, chain[0], reaches the verifier,
            // as its encoded bytes and its subject and issuer names.
            private void check(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                String message = store.check(chain, authType, engine);
                // The verifier reports its decision by setting action[0]; it starts false, so a
                // verifier that leaves it untouched rejects the certificate.
                boolean[] action = { false };
                verifier.verifyCertificate(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(),
                        chain[0].getIssuerX500Principal().getName(), message, action);
                if (!action[0])
                    throw new CertificateException("The server certificate was not accepted: " + message
                            + " (SSLServerCert names the certificate to accept)");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                check(chain, authType, engine);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                // The socket form has no engine, so the store gets null, as in the two-argument
                // form.
                check(chain, authType, null);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                check(chain, authType, null);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                // Every client chain is refused, in all three forms.
                throw new CertificateException("No client is trusted.");
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                throw new CertificateException("No client is trusted.");
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("No client is trusted.");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // No issuers are advertised, as check alone decides acceptance.
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave those choices to the provider; only
            // the trust manager above is installed.
            context.init(null, new TrustManager[] { trust }, null);
            // The lambda returns this same context on every call.
            return () -> context;
        } catch (Exception e) {
            // A failure to create or initialise the context is wrapped as an ActionException.
            throw ExceptionWrapper.wrap(e);
        }
    }
}
