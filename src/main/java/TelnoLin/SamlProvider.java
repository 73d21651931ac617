package TelnoLin;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The sign-in at a SAML identity provider that gives the SAMLResponse of the AWS sign-in (Okta,
 * ADFS, PingFederate): User and Password of the connection (or of SSOProperties), pages read and
 * forms sent as a browser does, with its cookies.
 */
abstract class SamlProvider {

    private static final Pattern INPUT = Pattern.compile("<input\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    private static final Pattern FORM = Pattern.compile("<form\\b[^>]*action=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    protected final PropertySet props;

    private final HttpClient client;

    protected SamlProvider(PropertySet props) {
        this.props = props;
        this.client = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(60)).build();
    }

    /**
     * The base64 SAMLResponse; loginUrl, when given, is where the sign-in starts instead of the
     * provider's setting.
     */
    public abstract String fetchSamlAssertion(String loginUrl) throws ActionException;

    protected String user() throws ActionException {
        return required("User");
    }

    protected String password() throws ActionException {
        return required("Password");
    }

    protected String required(String name) throws ActionException {
        String value = props.getProperty(name);
        if (StringUtils.isEmpty(value))
            throw CredentialException.createConfigError(name + " is required to sign in with AuthScheme " + props.getProperty("AuthScheme") + ".");
        return value;
    }

    /**
     * Sends a request and returns the answer's text (and where it came from, as its URI); an
     * answer from status 400 fails with its text.
     */
    protected HttpResponse<String> send(String method, String url, String body, String contentType) throws ActionException {
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            if (contentType != null)
                request.header("Content-Type", contentType).header("Accept", contentType.contains("json") ? contentType : "text/html");
            HttpResponse<String> answer = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            if (answer.statusCode() >= 400)
                throw CredentialException.create("The identity provider refused the sign-in (" + answer.statusCode() + "): " + answer.body());
            return answer;
        } catch (ActionException e) {
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ExceptionWrapper.wrap(e);
        } catch (Exception e) {
            throw ExceptionWrapper.wrapWithMessage(e, "The identity provider at " + UrlFormatter.format(url) + " could not be reached: " + StringUtils.describe(e));
        }
    }

    /**
     * Sends the page's form with its inputs, User in the input named like a user and Password in
     * the one named like a password; returns the answer.
     */
    protected HttpResponse<String> submitLogin(HttpResponse<String> page) throws ActionException {
        Matcher form = FORM.matcher(page.body());
        String action = form.find() ? unescape(form.group(1)) : "";
        Map<String, String> fields = inputs(page.body());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String name = field.getKey().toLowerCase();
            if (name.contains("pass"))
                field.setValue(password());
            else if (name.contains("user") || name.contains("email") || name.contains("login"))
                field.setValue(user());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet())
            body.append(body.length() == 0 ? "" : "&").append(StringUtils.toForm(field.getKey(), StringUtils.defaultIfEmpty(field.getValue(), "")));
        return send("POST", page.uri().resolve(action).toString(), body.toString(), "application/x-www-form-urlencoded");
    }

    /**
     * The SAMLResponse input of a page; null when it has none.
     */
    protected static String samlResponse(String html) {
        return inputs(html).get("SAMLResponse");
    }

    private static Map<String, String> inputs(String html) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = INPUT.matcher(html);
        while (input.find()) {
            String name = attribute(input.group(), "name");
            if (name != null)
                fields.put(name, StringUtils.defaultIfEmpty(attribute(input.group(), "value"), ""));
        }
        return fields;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#x2b;", "+").replace("&#x3d;", "=").replace("&#43;", "+").replace("&#61;", "=")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
