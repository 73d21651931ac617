/*
 * Builds the body and final headers of one outgoing request and signs them. Callers set the
 * payload, extra headers and keys, then the sender asks for body() and headers(method, uri).
 * headers merges the settings' headers with this request's own. It then either adds a Shared Key
 * Authorization or hands everything to the AWS V4 signer and returns the signer's headers instead.
 * A file body stays open and is rewound to the same start each time it is read, so the signer's
 * hash and the upload see the same bytes; close releases it.
 */
package TelnoLin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import software.amazon.awssdk.http.ContentStreamProvider;
import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.http.SdkHttpRequest;
import software.amazon.awssdk.http.auth.aws.signer.AwsV4HttpSigner;
import software.amazon.awssdk.identity.spi.AwsCredentialsIdentity;
import software.amazon.awssdk.identity.spi.AwsSessionCredentialsIdentity;

/**
 * One HTTP request of an HttpRequestSettings (its URL, headers, and a body of its own), signed by
 * AWS Signature Version 4 when it has keys: setCredentials, or settings whose AuthScheme is
 * SignConstants.SCHEME, whose user and password are then the keys (the service and region are
 * the host's, sts.[region.]amazonaws.com; us-east-1 and sts elsewhere); or by the Shared Key of an
 * Azure Storage account (setSharedKey).
 */
class SignedRequest {

    private final HttpRequestSettings settings;

    /**
     * Headers set by addHeader, kept in insertion order; a repeated name replaces the earlier
     * value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    /**
     * A body held in memory; when it is set, file is never read.
     */
    private byte[] payload;

    private FileInputStream file;

    /**
     * Bytes of the file from its position at setPayload to its end; together with the file's size
     * this gives the start to rewind to.
     */
    private long length;

    private String accessKey;

    private String secretKey;

    private String sessionToken;

    private String region;

    private String service;

    private String sharedKeyAccount;

    private String sharedKey;

    SignedRequest(HttpRequestSettings settings) {
        this.settings = settings;
        if (StringUtils.equalsIgnoreCase(settings.getAuthScheme(), SignConstants.SCHEME)) {
            String[] host = StringUtils.defaultIfEmpty(URI.create(settings.getBaseUrl()).getHost(), "").split("\\.");
            // Example: host s3.eu-west-1.amazonaws.com splits into 4 parts, giving region
            // eu-west-1 and service s3. sts.amazonaws.com has 3 parts, so it keeps us-east-1 with
            // service sts. Any host not ending in amazonaws.com, or a URL with no host (split to
            // one empty part), signs for us-east-1 and sts.
            boolean aws = host.length >= 3 && host[host.length - 1].equals("com") && host[host.length - 2].equals("amazonaws");
            setCredentials(settings.getUserName(), settings.getPassword(), null, aws && host.length > 3 ? host[1] : "us-east-1", aws ? host[0] : "sts");
        }
    }

    public HttpRequestSettings getSettings() {
        return settings;
    }

    public void setPayload(String data) {
        payload = data.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The body: a file's stream is sent (and hashed) from where it is, any other is read first.
     */
    public void setPayload(InputStream content) throws IOException {
        if (content instanceof FileInputStream) {
            file = (FileInputStream) content;
            // Example: a file of 1000 bytes whose position is 200 gives length 800; only those
            // remaining bytes are sent.
            length = file.getChannel().size() - file.getChannel().position();
        } else {
            payload = content.readAllBytes();
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setCredentials(String accessKey, String secretKey, String sessionToken, String region, String service) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        // An empty token becomes null, so headers() signs with plain key credentials rather than
        // session credentials.
        this.sessionToken = StringUtils.isEmpty(sessionToken) ? null : sessionToken;
        this.region = region;
        this.service = service;
    }

    /**
     * Signs the request with the Shared Key (base64) of an Azure Storage account.
     */
    public void setSharedKey(String account, String key) {
        sharedKeyAccount = account;
        sharedKey = key;
    }

    /**
     * The length of the body; 0 without one.
     */
    long contentLength() {
        return payload != null ? payload.length : file != null ? length : 0;
    }

    boolean hasBody() {
        return payload != null || file != null;
    }

    /**
     * Each call moves the channel back to start, so every reader (the signer's hash, then the
     * send) reads the whole body. The wrapper ignores close, so a reader closing its stream leaves
     * the file open for the next one.
     */
    private InputStream open(long start) {
        if (payload != null)
            return new ByteArrayInputStream(payload);
        try {
            file.getChannel().position(start);
        } catch (IOException e) {
            // Both callers are stream suppliers that cannot throw IOException, so the failure is
            // rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        return new FilterInputStream(file) {
            @Override
            public void close() {
            }
        };
    }

    HttpRequest.BodyPublisher body() throws IOException {
        if (payload != null)
            return HttpRequest.BodyPublishers.ofByteArray(payload);
        if (file == null)
            return HttpRequest.BodyPublishers.noBody();
        // The start is the position at setPayload. Example: size 1000 and length 800 give 200,
        // assuming the file has not grown since.
        long start = file.getChannel().size() - length;
        // Passing the length makes the request carry a fixed Content-Length instead of a chunked
        // body.
        return HttpRequest.BodyPublishers.fromPublisher(HttpRequest.BodyPublishers.ofInputStream(() -> open(start)), length);
    }

    /**
     * The headers of the request to uri: the settings', this request's, and the signature's.
     */
    @SuppressWarnings("unchecked")
    Map<String, String> headers(String method, URI uri) throws IOException {
        // The map ignores case, so a header added here replaces a settings header of the same name
        // in another case. Its iteration order is also the alphabetical order that the Shared Key
        // text needs for x-ms- headers.
        Map<String, String> all = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        all.putAll(settings.buildHeaders());
        // Without a body, no Content-Type is sent or signed.
        if (!hasBody())
            all.remove("Content-Type");
        all.putAll(headers);
        // The Shared Key is computed over the merged headers, so it must come after both putAll
        // calls.
        if (sharedKey != null)
            all.put("Authorization", "SharedKey " + sharedKeyAccount + ":" + sharedKeySignature(method, uri, all));
        if (StringUtils.isEmpty(accessKey))
            return all;
        // The AWS request gets every merged header, so all of them, including any Shared Key
        // Authorization, are covered by the V4 signature.
        SdkHttpRequest.Builder request = SdkHttpRequest.builder().method(SdkHttpMethod.fromValue(method)).uri(uri);
        all.forEach(request::putHeader);
        AwsCredentialsIdentity identity = sessionToken == null ? AwsCredentialsIdentity.create(accessKey, secretKey)
                : AwsSessionCredentialsIdentity.create(accessKey, secretKey, sessionToken);
        long start = file == null ? 0 : file.getChannel().size() - length;
        ContentStreamProvider content = hasBody() ? () -> open(start) : null;
        // Only the s3 service skips double URL encoding and path normalization, as SigV4 requires
        // for S3; every other service uses both.
        boolean s3 = "s3".equals(service);
        Map<String, List<String>> signed = AwsV4HttpSigner.create().sign(r -> r.identity(identity).request(request.build()).payload(content)
                .putProperty(AwsV4HttpSigner.REGION_NAME, region).putProperty(AwsV4HttpSigner.SERVICE_SIGNING_NAME, service)
                .putProperty(AwsV4HttpSigner.DOUBLE_URL_ENCODE, !s3).putProperty(AwsV4HttpSigner.NORMALIZE_PATH, !s3))
                .request().headers();
        // The result is replaced by the signed request's headers, which add the signature headers
        // to the ones given. Only the first value of each name is kept.
        all.clear();
        signed.forEach((name, values) -> all.put(name, values.get(0)));
        return all;
    }

    /**
     * The Shared Key signature: the HMAC-SHA256 of the method, the standard headers (Content-Length
     * empty for none), the x-ms- headers and the account's resource with the query's values, by
     * name.
     */
    private String sharedKeySignature(String method, URI uri, Map<String, String> all) throws IOException {
        StringBuilder text = new StringBuilder(method).append('\n');
        // A zero length gives an empty Content-Length line; every other missing header also gives
        // an empty line.
        for (String name : new String[] { "Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date",
                "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range" })
            text.append(name.equals("Content-Length") ? contentLength() > 0 ? String.valueOf(contentLength()) : ""
                    : StringUtils.defaultIfEmpty(all.get(name), "")).append('\n');
        // The x-ms- names are lower-cased and come in the map's case-insensitive alphabetical
        // order, one name:value per line.
        for (Map.Entry<String, String> h : all.entrySet())
            if (h.getKey().toLowerCase().startsWith("x-ms-"))
                text.append(h.getKey().toLowerCase()).append(':').append(h.getValue().trim()).append('\n');
        text.append('/').append(sharedKeyAccount).append(uri.getRawPath());
        TreeMap<String, String> query = new TreeMap<>();
        // Example: the query comp=list&restype=container adds the lines comp:list and
        // restype:container, sorted by name. A repeated name joins its values with commas, and a
        // pair with no name or no '=' is skipped.
        for (String pair : StringUtils.defaultIfEmpty(uri.getRawQuery(), "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.merge(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
        }
        query.forEach((name, value) -> text.append('\n').append(name).append(':').append(value));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is base64; an invalid key throws IllegalArgumentException, which is reported
            // below as an IOException.
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(sharedKey), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("The Shared Key can't sign the request: " + StringUtils.describe(e), e);
        }
    }

    /**
     * Only a file body holds a resource; a byte payload needs nothing.
     */
    public void close() {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
            // the upload is over; a stream that fails to close has nothing left to lose
        }
    }
}
