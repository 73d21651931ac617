package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * Sends SignedRequests on the JDK HTTP client of their settings' HttpConnectionManager (else on
 * one of their own) as the settings say: URL, headers, body, the output stream an answer goes to,
 * timeout, redirects (getMaxRedirects), proxy, and retries (the retry status codes and
 * RetryRules). An answer from status 400 fails with its message: the first error message path of
 * the settings found in it, else S3's /Error/Message or a JSON message, else its text. The status
 * and headers of the last answer stay readable.
 */
class HttpExecutor {

    private static final int DEFAULT_RETRIES = 3;

    private int status;

    private HttpHeaders headers;

    private String lastResponse;

    /**
     * Sends the request and returns the answer's text: "" when it went to the output stream.
     */
    public String execute(SignedRequest request, String method) throws QueryException {
        HttpRequestSettings settings = request.getSettings();
        URI uri = URI.create(settings.getBaseUrl());
        int redirects = 0;
        int attempt = 0;
        try {
            HttpClient client = settings.getConnectionManager() != null ? settings.getConnectionManager().getClient(settings)
                    : HttpConnectionManager.newClient(settings);
            while (true) {
                HttpRequest.Builder builder = HttpRequest.newBuilder(uri).method(method, request.body());
                if (settings.getTimeout() > 0)
                    builder.timeout(Duration.ofSeconds(settings.getTimeout()));
                for (Map.Entry<String, String> h : request.headers(method, uri).entrySet())
                    if (!StringUtils.contains(new String[] { "Host", "Content-Length", "Connection", "Expect" }, h.getKey(), true))
                        builder.header(h.getKey(), h.getValue());
                HttpResponse<InputStream> answer = client.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
                status = answer.statusCode();
                headers = answer.headers();
                String location = headers.firstValue("Location").orElse(null);
                if (status / 100 == 3 && location != null && redirects < settings.getMaxRedirects()) {
                    answer.body().close();
                    uri = uri.resolve(location);
                    redirects++;
                    continue;
                }
                if (status < 300 && settings.getOutputStream() != null) {
                    try (InputStream in = answer.body()) {
                        in.transferTo(settings.getOutputStream());
                    }
                    return "";
                }
                String text;
                try (InputStream in = answer.body()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                lastResponse = text;
                if (status < 400)
                    return text;
                int wait = retryWait(settings, text, attempt);
                if (wait < 0)
                    throw new QueryException("HTTP" + status, errorMessage(settings, text, method + " " + UrlFormatter.format(uri.toString())));
                attempt++;
                Thread.sleep(wait);
            }
        } catch (QueryException e) {
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ExceptionWrapper.wrap(e);
        } catch (Exception e) {
            throw ExceptionWrapper.wrapWithMessage(e, "The request " + method + " " + UrlFormatter.format(uri.toString()) + " failed: " + StringUtils.describe(e));
        }
    }

    /**
     * The milliseconds to wait before the next attempt, or -1 when the error answer is final.
     */
    private int retryWait(HttpRequestSettings settings, String text, int attempt) throws QueryException {
        for (int code : settings.getRetryStatusCodes())
            if (code == status)
                return attempt < (settings.getRetryLimit() < 0 ? DEFAULT_RETRIES : settings.getRetryLimit()) ? 1000 : -1;
        XPathDocument doc = read(text);
        for (RetryRule rule : settings.getRetryRules())
            if (rule.matches(doc))
                return attempt < (rule.getMaxRetries() < 0 ? DEFAULT_RETRIES : rule.getMaxRetries()) ? Math.max(rule.getWaitTime(), 0) : -1;
        return -1;
    }

    private static XPathDocument read(String text) throws QueryException {
        XPathDocument doc = text.trim().startsWith("{") ? new JsonDocument() : new XPathDocument(null);
        doc.setLenient(true);
        doc.parse(text);
        return doc;
    }

    private String errorMessage(HttpRequestSettings settings, String text, String request) throws QueryException {
        XPathDocument doc = read(text);
        for (String path : settings.getErrorMessagePaths())
            if (doc.hasPath(path))
                return doc.select(path).text();
        for (String path : new String[] { "/Error/Message", "/json/message", "/json/Message", "/json/error_description" })
            if (doc.hasPath(path))
                return doc.select(path).text();
        return StringUtils.isEmpty(text.trim()) ? "The request " + request + " failed with status " + status + "." : text.trim();
    }

    /**
     * The text of the last answer that was read, an error's too; null before one.
     */
    public String getLastResponse() {
        return lastResponse;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A header of the last answer; null when it has none.
     */
    public String getHeader(String name) {
        return headers == null ? null : headers.firstValue(name).orElse(null);
    }

    /**
     * All values of a header of the last answer (each Set-Cookie).
     */
    public java.util.List<String> getHeaders(String name) {
        return headers == null ? java.util.List.of() : headers.allValues(name);
    }
}
