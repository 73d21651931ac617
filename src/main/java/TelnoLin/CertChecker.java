package TelnoLin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Checks a server's certificate against the one a setting such as SSLServerCert names: "*" (any
 * certificate), the certificate itself (PEM), a file holding it (PEM or DER), or its SHA-1 or
 * SHA-256 thumbprint in hex (":" and spaces ignored).
 */
final class CertChecker {

    private CertChecker() {
    }

    /**
     * True when serverCert names cert; otherwise false, or, when strict, the error with message
     * (why the certificate was not trusted otherwise).
     */
    static boolean verifyServerCert(String serverCert, ConnectionHandle handle, String message, byte[] cert, boolean strict) throws ActionException {
        boolean accepted = false;
        if (!StringUtils.isEmpty(serverCert)) {
            String value = serverCert.trim();
            try {
                if (value.equals("*")) {
                    accepted = true;
                } else if (value.contains("-----BEGIN")) {
                    accepted = Arrays.equals(der(value.getBytes(StandardCharsets.US_ASCII)), cert);
                } else if (new File(value).isFile()) {
                    accepted = Arrays.equals(der(Files.readAllBytes(new File(value).toPath())), cert);
                } else {
                    String hex = value.replaceAll("[:\\s]", "").toLowerCase();
                    accepted = hex.equals(thumbprint("SHA-1", cert)) || hex.equals(thumbprint("SHA-256", cert));
                }
            } catch (Exception e) {
                throw ExceptionWrapper.wrapWithMessage(e, "The certificate SSLServerCert names could not be read: " + StringUtils.describe(e));
            }
        }
        if (accepted)
            handle.getLogger().log(3, LogCategory.MESSAGE, "The server certificate is the one SSLServerCert names.");
        else if (strict)
            throw Messages.createError("The server certificate is not trusted: {0}", message);
        return accepted;
    }

    private static byte[] der(byte[] certificate) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate)).getEncoded();
    }

    private static String thumbprint(String algorithm, byte[] cert) {
        return HexFormat.of().formatHex(StringUtils.digest(algorithm, cert));
    }
}
