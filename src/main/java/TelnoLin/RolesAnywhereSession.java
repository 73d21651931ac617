/*
 * Creates IAM Roles Anywhere credentials as follows. It loads the certificate and its PKCS#8 key,
 * builds a canonical request for POST /sessions, signs it with the key, and posts the JSON body
 * with the signing headers. The first credential set of the answer becomes a
 * RolesAnywhereCredentials. Any failure that is not already an ActionException is wrapped with a
 * message saying the session could not be created.
 */
package TelnoLin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import org.json.JSONObject;

/**
 * IAM Roles Anywhere CreateSession: a request signed with the certificate's key (AWS4-X509-RSA-
 * SHA256 or -ECDSA-SHA256) to the region's rolesanywhere host gives the role's credentials.
 */
final class RolesAnywhereSession {

    private RolesAnywhereSession() {
    }

    static RolesAnywhereCredentials create(Connection connection, RolesAnywhereConfig config) throws ActionException {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem(config.certificate)));
            // Every BEGIN/END armor line is removed and the rest is MIME-decoded, which skips line
            // breaks, giving the DER bytes that PKCS8EncodedKeySpec needs.
            byte[] keyBytes = Base64.getMimeDecoder().decode(new String(pem(config.privateKey), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", ""));
            // The certificate's public key decides the key type. An EC certificate selects EC key
            // parsing, ECDSA signing and the ECDSA algorithm name; anything else uses RSA.
            boolean ec = "EC".equals(cert.getPublicKey().getAlgorithm());
            PrivateKey key = KeyFactory.getInstance(ec ? "EC" : "RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            String algorithm = ec ? "AWS4-X509-ECDSA-SHA256" : "AWS4-X509-RSA-SHA256";
            // This same host goes into both the canonical request and the URL, so the two must
            // stay equal for the signature to match.
            String host = "rolesanywhere." + RegionUtils.stsSuffix(config.region);
            // The body is serialized once, and that exact string is both hashed below and sent as
            // the payload.
            String body = new JSONObject().put("durationSeconds", config.durationSeconds).put("profileArn", config.profileArn)
                    .put("roleArn", config.roleArn).put("trustAnchorArn", config.trustAnchorArn).toString();
            // A single timestamp feeds x-amz-date and the scope's date, so the two cannot fall on
            // different days.
            DateTimeValue now = DateTimeValue.now();
            String amzDate = now.format("yyyyMMdd'T'HHmmssZ");
            String x509 = Base64.getEncoder().encodeToString(cert.getEncoded());
            // The header names are lowercase and sorted, in the same order as the canonical header
            // lines.
            String signedHeaders = "content-type;host;x-amz-date;x-amz-x509";
            // The canonical request's lines are, in order: the method, the path, an empty query
            // string, four headers each ending in a newline, a blank line, the signed header list,
            // and the body's hex SHA-256.
            String canonical = "POST\n/sessions\n\ncontent-type:application/json\nhost:" + host + "\nx-amz-date:" + amzDate + "\nx-amz-x509:" + x509
                    + "\n\n" + signedHeaders + "\n" + sha256Hex(body);
            String scope = now.format("yyyyMMdd") + "/" + config.region + "/rolesanywhere/aws4_request";
            Signature signer = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
            signer.initSign(key);
            // The string to sign joins the algorithm, the timestamp, the scope and the hex hash of
            // the canonical request with newlines.
            signer.update((algorithm + "\n" + amzDate + "\n" + scope + "\n" + sha256Hex(canonical)).getBytes(StandardCharsets.UTF_8));
            HttpRequestSettings settings = new HttpRequestSettings(Records.newRecord(), connection.getContext());
            settings.setBaseUrl("https://" + host + "/sessions");
            settings.setContentType("application/json");
            settings.setAccept("application/json");
            SignedRequest request = new SignedRequest(settings);
            request.setPayload(body);
            request.addHeader("X-Amz-Date", amzDate);
            request.addHeader("X-Amz-X509", x509);
            // The credential is the certificate's serial number followed by the scope, then the
            // signed header list and the hex signature.
            request.addHeader("Authorization", algorithm + " Credential=" + cert.getSerialNumber() + "/" + scope + ", SignedHeaders="
                    + signedHeaders + ", Signature=" + HexFormat.of().formatHex(signer.sign()));
            // Only the first entry of credentialSet is used. An empty array or a missing field
            // throws a JSON exception, which is wrapped below.
            JSONObject set = new JSONObject(new HttpExecutor().execute(request, "POST")).getJSONArray("credentialSet").getJSONObject(0);
            JSONObject credentials = set.getJSONObject("credentials");
            // The role ARN from the answer is used when present; otherwise the configured one is
            // used.
            return new RolesAnywhereCredentials(set.optString("roleArn", config.roleArn), credentials.getString("accessKeyId"),
                    credentials.getString("secretAccessKey"), credentials.getString("sessionToken"), credentials.getString("expiration"));
        } catch (ActionException e) {
            // An ActionException, such as one from the HTTP call, passes through unchanged so its
            // own message is kept.
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrapWithMessage(e, "The IAM Roles Anywhere session could not be created: " + StringUtils.describe(e));
        }
    }

    /**
     * PEM text, or the bytes of the PEM file it names.
     */
    private static byte[] pem(String value) throws java.io.IOException {
        // A value containing -----BEGIN is read as PEM text; any other value is taken as a file
        // path and read whole.
        return value.contains("-----BEGIN") ? value.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Paths.get(value));
    }

    private static String sha256Hex(String text) {
        // Gives the lowercase hex SHA-256 of the UTF-8 bytes, the form that both the payload hash
        // and the canonical request hash use.
        return HexFormat.of().formatHex(StringUtils.digest("SHA-256", text.getBytes(StandardCharsets.UTF_8)));
    }
}
