package TelnoLin;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * What a provider's writer works with beside its job: the job's settings as the provider applied
 * them, and the HTTP settings its requests start from (the connection's shared HTTP clients,
 * HTTPS servers checked by CertVerifier).
 */
class JobContext {

    private final FileWriteJob job;

    private final Map<String, HttpSocketProvider> tls = new HashMap<>();

    JobContext(FileWriteJob job) {
        this.job = job;
    }

    public String get(String name) {
        return job.get(name);
    }

    /**
     * The settings of one request to url, made from the job's settings.
     */
    public HttpRequestSettings newRequest(String url) throws ActionException {
        HttpRequestSettings settings = new HttpRequestSettings(job.getOptions(), job.getConnection().getContext());
        settings.setBaseUrl(url);
        URI uri = URI.create(url);
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            String target = uri.getHost() + ":" + uri.getPort();
            if (!tls.containsKey(target))
                tls.put(target, SslConnection.provider(job, new CertVerifier(new SslConnection.Target(uri.getHost(), uri.getPort()), job)));
            settings.setSocketFactory(tls.get(target));
        }
        return settings;
    }
}
