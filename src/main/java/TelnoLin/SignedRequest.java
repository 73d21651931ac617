package TelnoLin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
 * the host's, sts.[region.]amazonaws.com; us-east-1 and sts elsewhere).
 */
class SignedRequest {

    private final HttpRequestSettings settings;

    private final Map<String, String> headers = new LinkedHashMap<>();

    private byte[] payload;

    private FileInputStream file;

    private long length;

    private String accessKey;

    private String secretKey;

    private String sessionToken;

    private String region;

    private String service;

    SignedRequest(HttpRequestSettings settings) {
        this.settings = settings;
        if (StringUtils.equalsIgnoreCase(settings.getAuthScheme(), SignConstants.SCHEME)) {
            String[] host = StringUtils.defaultIfEmpty(URI.create(settings.getBaseUrl()).getHost(), "").split("\\.");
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
        this.sessionToken = StringUtils.isEmpty(sessionToken) ? null : sessionToken;
        this.region = region;
        this.service = service;
    }

    boolean hasBody() {
        return payload != null || file != null;
    }

    private InputStream open(long start) {
        if (payload != null)
            return new ByteArrayInputStream(payload);
        try {
            file.getChannel().position(start);
        } catch (IOException e) {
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
        long start = file.getChannel().size() - length;
        return HttpRequest.BodyPublishers.fromPublisher(HttpRequest.BodyPublishers.ofInputStream(() -> open(start)), length);
    }

    /**
     * The headers of the request to uri: the settings', this request's, and the signature's.
     */
    @SuppressWarnings("unchecked")
    Map<String, String> headers(String method, URI uri) throws IOException {
        Map<String, String> all = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        all.putAll(settings.buildHeaders());
        if (!hasBody())
            all.remove("Content-Type");
        all.putAll(headers);
        if (StringUtils.isEmpty(accessKey))
            return all;
        SdkHttpRequest.Builder request = SdkHttpRequest.builder().method(SdkHttpMethod.fromValue(method)).uri(uri);
        all.forEach(request::putHeader);
        AwsCredentialsIdentity identity = sessionToken == null ? AwsCredentialsIdentity.create(accessKey, secretKey)
                : AwsSessionCredentialsIdentity.create(accessKey, secretKey, sessionToken);
        long start = file == null ? 0 : file.getChannel().size() - length;
        ContentStreamProvider content = hasBody() ? () -> open(start) : null;
        boolean s3 = "s3".equals(service);
        Map<String, List<String>> signed = AwsV4HttpSigner.create().sign(r -> r.identity(identity).request(request.build()).payload(content)
                .putProperty(AwsV4HttpSigner.REGION_NAME, region).putProperty(AwsV4HttpSigner.SERVICE_SIGNING_NAME, service)
                .putProperty(AwsV4HttpSigner.DOUBLE_URL_ENCODE, !s3).putProperty(AwsV4HttpSigner.NORMALIZE_PATH, !s3))
                .request().headers();
        all.clear();
        signed.forEach((name, values) -> all.put(name, values.get(0)));
        return all;
    }

    public void close() {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
            // the upload is over; a stream that fails to close has nothing left to lose
        }
    }
}
