// Stand-in for an OAuth 1.0 provider (the OAuth procedures with OAuthVersion=1.0): a small HTTP server on 127.0.0.1 that checks request signatures with its consumer secret and issues request tokens, a verifier and access tokens.
package TelnoLin;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;

/**
 * An OAuth 1.0 provider for one consumer. POST /request_token (with oauth_callback) answers a
 * request token and its secret; GET /authorize?oauth_token=... approves at once and redirects to
 * the callback with oauth_token and oauth_verifier (shows the verifier for the callback "oob");
 * POST /access_token with the request token and the verifier answers an access token and its
 * secret. Each POST must carry an OAuth Authorization header signed by HMAC-SHA1, HMAC-SHA256 or
 * PLAINTEXT with the consumer secret and the token's secret; otherwise it is answered 401 with an
 * oauth_problem. Start: java -cp target/classes TelnoLin.OAuth1Provider port consumerKey consumerSecret
 */
public class OAuth1Provider extends StubServer {

	private final String consumerKey;
	private final String consumerSecret;
	/** Request token to its secret, callback and verifier (null until authorized). */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();

	public OAuth1Provider(int port, String consumerKey, String consumerSecret) throws IOException {
		super(port);
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		server.start();
	}

	public static void main(String[] args) throws IOException {
		OAuth1Provider provider = new OAuth1Provider(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("OAuth 1.0 provider on http://127.0.0.1:" + provider.getPort() + "/ (request_token, authorize, access_token)");
	}

	protected void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		if (path.endsWith("/authorize")) {
			String[] request = requestTokens.get(String.valueOf(query.get("oauth_token")));
			if (request == null) {
				reply(exchange, 401, "oauth_problem=token_rejected");
			} else if (request[1].equals("oob")) {
				request[2] = newToken();
				reply(exchange, 200, "oauth_verifier=" + request[2]);
			} else {
				request[2] = newToken();
				String to = request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + encode(query.get("oauth_token")) + "&oauth_verifier=" + request[2];
				exchange.getResponseHeaders().set("Location", to);
				exchange.sendResponseHeaders(302, -1);
			}
			return;
		}
		boolean access = path.endsWith("/access_token");
		if (!access && !path.endsWith("/request_token")) {
			reply(exchange, 404, "oauth_problem=unknown_path");
			return;
		}
		Map<String, String> oauth = authorization(exchange.getRequestHeaders().getFirst("Authorization"));
		String[] request = access ? requestTokens.get(String.valueOf(oauth.get("oauth_token"))) : null;
		String problem = null;
		if (!consumerKey.equals(oauth.get("oauth_consumer_key")))
			problem = "consumer_key_unknown";
		else if (access && request == null)
			problem = "token_rejected";
		else if (!signature(exchange, query, oauth, access ? request[0] : "").equals(oauth.get("oauth_signature")))
			problem = "signature_invalid";
		else if (access && (request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))))
			problem = "verifier_invalid";
		if (problem != null) {
			reply(exchange, 401, "oauth_problem=" + problem);
			return;
		}
		String token = newToken();
		String secret = newToken();
		if (access) {
			requestTokens.remove(oauth.get("oauth_token"));
			reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret);
		} else {
			String callback = oauth.get("oauth_callback");
			requestTokens.put(token, new String[] { secret, callback == null ? "oob" : callback, null });
			reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		}
	}

	/**
	 * The signature the request should carry: the method, URL and sorted parameters (OAuth header,
	 * query, form body) signed with the consumer secret and the token secret.
	 */
	private String signature(HttpExchange exchange, Map<String, String> query, Map<String, String> oauth, String tokenSecret) throws IOException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : oauth.entrySet())
			if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm"))
				params.put(encode(e.getKey()), encode(e.getValue()));
		for (Map.Entry<String, String> e : query.entrySet())
			params.put(encode(e.getKey()), encode(e.getValue()));
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			for (Map.Entry<String, String> e : form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).entrySet())
				params.put(encode(e.getKey()), encode(e.getValue()));
		StringBuilder joined = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			joined.append(joined.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
		String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(joined.toString());
		String key = encode(consumerSecret) + "&" + encode(tokenSecret);
		String method = String.valueOf(oauth.get("oauth_signature_method"));
		if (method.equals("PLAINTEXT"))
			return key;
		String algorithm = method.equals("HMAC-SHA1") ? "HmacSHA1" : method.equals("HMAC-SHA256") ? "HmacSHA256" : null;
		if (algorithm == null)
			return "signature_method_rejected";
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * The values of an "OAuth name="value", ..." header.
	 */
	private static Map<String, String> authorization(String header) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (header == null || !header.startsWith("OAuth "))
			return values;
		for (String part : header.substring(6).split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				values.put(decode(part.substring(0, eq).trim()), decode(part.substring(eq + 1).trim().replace("\"", "")));
		}
		return values;
	}

	private static String encode(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String newToken() {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(random);
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, "application/x-www-form-urlencoded", body);
	}
}
