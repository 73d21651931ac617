package TelnoLin;

import java.awt.Desktop;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

/**
 * The OAuth client of the OAuth operations: the user authorization URL, the token requests (OAuth
 * 1.0 signed requests; the OAuth 2.0 code, refresh, client, password and JWT bearer grants), and
 * the desktop flow that opens the URL and catches the code on the callback URL. Requests go out on
 * the JDK HTTP client with the timeout, proxy and TLS of an HttpRequestSettings of the operation's
 * record. The boolean argument log writes each request and its status to the connection's log.
 */
public final class OAuthHelper {

	/**
	 * Property names and the keys OAuthParams.fromParams reads them from.
	 */
	private static final String[][] KEYS = { { "OAuthClientId", "client_id" }, { "OAuthClientSecret", "client_secret" },
			{ "OAuthVersion", "version" }, { "CallbackUrl", "callback_url" }, { "IncludeCallbackURL", "include_callback_url" },
			{ "OAuthAuthorizationUrl", "authorize_url" }, { "OAuthAccessTokenUrl", "access_token_url" },
			{ "OAuthRequestTokenUrl", "request_token_url" }, { "OAuthRefreshToken", "refresh_token" }, { "GrantType", "grant_type" },
			{ "SignMethod", "sign_method" }, { "otheroptions", "other_options" }, { "AuthSecret", "token_secret" },
			{ "State", "param:state" }, { "OAuthJWTCert", "jwt_cert_store" },
			{ "OAuthJWTCertType", "jwt_cert_store_type" }, { "OAuthJWTCertPassword", "jwt_cert_store_password" },
			{ "OAuthJWTCertSubject", "jwt_cert_subject" }, { "OAuthJWTIssuer", "jwt_issuer" }, { "OAuthJWTSubject", "jwt_subject" },
			{ "OAuthJWTAudience", "jwt_audience" }, { "OAuthJWTValidityTime", "jwt_validity_time" }, { "ProxyServer", "proxy_server" },
			{ "ProxyPort", "proxy_port" }, { "ProxyUser", "proxy_user" }, { "ProxyPassword", "proxy_password" } };

	/**
	 * The OAuth 1.0 signature methods, by OAuthParams.getSignMethod.
	 */
	private static final String[] SIGN_METHODS = { "HMAC-SHA1", "RSA-SHA1", "PLAINTEXT", "HMAC-SHA256" };

	private OAuthHelper() {
	}

	/**
	 * Puts each property on the key fromParams reads, where that key is unset (GrantType on
	 * grant_type, OAuthJWTCertType on jwt_cert_store_type, State on param:state ...).
	 */
	public static void prepareConfig(ColumnRecord config) {
		for (String[] key : KEYS)
			if (StringUtils.isEmpty(config.get(key[1])) && !StringUtils.isEmpty(config.get(key[0])))
				config.set(key[1], config.get(key[0]));
	}

	/**
	 * True for the grants that get a token with no user step: CLIENT and PASSWORD.
	 */
	public static boolean skipsUserAuthorization(ColumnRecord config) {
		String grant = config.get("grant_type");
		return "CLIENT".equalsIgnoreCase(grant) || "PASSWORD".equalsIgnoreCase(grant);
	}

	/**
	 * True when a JWT certificate is set: the token is then got by the JWT bearer grant, whatever
	 * the AuthMode and grant.
	 */
	public static boolean usePep(ColumnRecord config) {
		return !StringUtils.isEmpty(config.get("jwt_cert_store"));
	}

	/**
	 * The URL the user authorizes the application at. OAuth 2.0: authorize_url with response_type,
	 * client_id, redirect_uri, the params and, under PKCE (isDebug), the S256 code_challenge of the
	 * verifier (a new one, kept, when there is none). OAuth 1.0: first gets the request token and
	 * secret (token, tokenSecret) by a signed request to request_token_url.
	 */
	public static String buildAuthorizationUrl(OAuthParams p, ActionContext ctx, boolean log) throws ActionException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (p.getVersion().equals("1.0")) {
			if (StringUtils.isEmpty(p.getRequestTokenUrl()))
				throw new ParameterException("The attribute OAuthRequestTokenUrl is required by GetUserAuthorizationURL.");
			Map<String, String> oauth = new TreeMap<String, String>();
			oauth.put("oauth_callback", StringUtils.defaultIfEmpty(p.getCallbackUrl(), "oob"));
			addParams(p, query);
			answer(p, post(p, ctx, p.getRequestTokenUrl(), null, oauth1Header(p, ctx, p.getRequestTokenUrl(), oauth), log), true);
			query.put("oauth_token", p.getToken());
		} else {
			boolean implicit = "IMPLICIT".equalsIgnoreCase(ctx.getRecord().get("ResponseType"));
			query.put("response_type", implicit ? "token" : "code");
			query.put("client_id", p.getClientId());
			if (p.isIncludeCallbackUrl() && !StringUtils.isEmpty(p.getCallbackUrl()))
				query.put("redirect_uri", p.getCallbackUrl());
			if (p.isDebug()) {
				if (StringUtils.isEmpty(p.getTokenCache())) {
					byte[] random = new byte[32];
					new SecureRandom().nextBytes(random);
					p.setTokenCache(JwtSigner.encode(random));
				}
				query.put("code_challenge", JwtSigner.encode(StringUtils.digest("SHA-256", p.getTokenCache().getBytes(StandardCharsets.US_ASCII))));
				query.put("code_challenge_method", "S256");
			}
			addParams(p, query);
		}
		StringBuilder url = new StringBuilder(p.getAuthorizeUrl());
		char separator = url.indexOf("?") < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : query.entrySet()) {
			url.append(separator).append(StringUtils.urlEncode(e.getKey())).append('=').append(StringUtils.urlEncode(e.getValue()));
			separator = '&';
		}
		return url.toString();
	}

	/**
	 * Gets the access token: token (and tokenSecret for OAuth 1.0) from the answer, whose other
	 * fields replace the params. Mode 1 (AuthMode APP) with no verifier first gets the code as a
	 * desktop application does: it listens on the CallbackURL's port, opens the authorization URL
	 * (launch_browser_cmd with the URL appended, else the desktop's browser) and waits
	 * webservertimeout seconds for the redirect.
	 */
	public static void requestToken(OAuthParams p, ActionContext ctx, boolean log, int mode) throws ActionException {
		String grant = p.getGrantType().toUpperCase();
		if (mode == 1 && (grant.isEmpty() || grant.equals("CODE")) && StringUtils.isEmpty(p.getVerifier()))
			p.setVerifier(authorizeOnDesktop(p, ctx, log));
		if (p.getVersion().equals("1.0")) {
			Map<String, String> oauth = new TreeMap<String, String>();
			if (!StringUtils.isEmpty(p.getVerifier()))
				oauth.put("oauth_verifier", p.getVerifier());
			answer(p, post(p, ctx, p.getAccessTokenUrl(), null, oauth1Header(p, ctx, p.getAccessTokenUrl(), oauth), log), true);
			return;
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		switch (grant) {
		case "REFRESH":
			form.put("grant_type", "refresh_token");
			form.put("refresh_token", StringUtils.defaultIfEmpty(p.getRefreshToken(), ""));
			break;
		case "CLIENT":
			form.put("grant_type", "client_credentials");
			break;
		case "PASSWORD":
			form.put("grant_type", "password");
			form.put("username", p.getUser());
			form.put("password", p.getPassword());
			break;
		case "SAML_1":
			form.put("grant_type", "urn:ietf:params:oauth:grant-type:saml1_1-bearer");
			form.put("assertion", JwtSigner.encode(decode(p.getVerifier()).getBytes(StandardCharsets.UTF_8)));
			break;
		default:
			form.put("grant_type", "authorization_code");
			form.put("code", p.getVerifier());
			if (p.isIncludeCallbackUrl() && !StringUtils.isEmpty(p.getCallbackUrl()))
				form.put("redirect_uri", p.getCallbackUrl());
			if (p.isDebug() && !StringUtils.isEmpty(p.getTokenCache()))
				form.put("code_verifier", p.getTokenCache());
		}
		requestToken(p, ctx, form, log);
	}

	/**
	 * The JWT bearer grant: an RS256 JWT (iss jwt_issuer or the client id, sub jwt_subject, aud
	 * jwt_audience or the token URL, the jwt_* claims and headers) signed by the key of
	 * jwt_cert_store, sent as the assertion.
	 */
	public static void requestPepToken(OAuthParams p, ActionContext ctx, boolean log) throws ActionException {
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> header = new LinkedHashMap<String, Object>();
		header.put("alg", "RS256");
		header.put("typ", "JWT");
		header.putAll(p.getJwtHeaderParams());
		Map<String, Object> claims = new LinkedHashMap<String, Object>();
		claims.put("iss", StringUtils.defaultIfEmpty(p.getJwtIssuer(), p.getClientId()));
		if (!StringUtils.isEmpty(p.getJwtSubject()))
			claims.put("sub", p.getJwtSubject());
		claims.put("aud", StringUtils.defaultIfEmpty(p.getJwtAudience(), p.getAccessTokenUrl()));
		if (!StringUtils.isEmpty(p.getJwtScope()))
			claims.put("scope", p.getJwtScope());
		claims.put("iat", now);
		claims.put("exp", now + p.getJwtValidityTime());
		claims.put("jti", StringUtils.newUniqueId());
		claims.putAll(p.getJwtClaimParams());
		JwtSigner signer = new JwtSigner(JwtSigner.loadKey(p.getJwtCertStoreType(), p.getJwtCertStore(), p.getJwtCertStorePassword(), p.getJwtCertSubject()));
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
		form.put(p.getJwtAssertionName(), signer.sign(header, claims));
		requestToken(p, ctx, form, log);
	}

	/**
	 * Posts an OAuth 2.0 token request: the client id and secret go in the form, or as HTTP Basic
	 * authentication under the option useBasicAuthToGetToken; the params are added.
	 */
	private static void requestToken(OAuthParams p, ActionContext ctx, Map<String, String> form, boolean log) throws ActionException {
		String authorization = null;
		if (StringUtils.contains(p.getOtherOptions(), "useBasicAuthToGetToken", true)) {
			String user = StringUtils.urlEncode(p.getClientId()) + ":" + StringUtils.urlEncode(p.getClientSecret());
			authorization = "Basic " + StringUtils.encode(user.getBytes(StandardCharsets.UTF_8));
		} else {
			if (!StringUtils.isEmpty(p.getClientId()))
				form.put("client_id", p.getClientId());
			if (!StringUtils.isEmpty(p.getClientSecret()))
				form.put("client_secret", p.getClientSecret());
		}
		addParams(p, form);
		answer(p, post(p, ctx, p.getAccessTokenUrl(), form, authorization, log), false);
	}

	private static void addParams(OAuthParams p, Map<String, String> into) {
		for (Object name : p.getParams().keySet())
			into.putIfAbsent((String) name, String.valueOf(p.getParams().get(name)));
	}

	private static void answer(OAuthParams p, Map<String, String> fields, boolean oauth1) {
		p.setToken(fields.remove(oauth1 ? "oauth_token" : "access_token"));
		if (oauth1)
			p.setTokenSecret(fields.remove("oauth_token_secret"));
		p.setParams(new Hashtable<String, String>(fields));
	}

	/**
	 * The signed OAuth 1.0 Authorization header of a POST: the oauth values given, the consumer
	 * key, nonce, timestamp and the token when there is one, signed per the sign method with the
	 * consumer and token secrets (RSA-SHA1: with the key of the record's Cert .pfx file).
	 */
	private static String oauth1Header(OAuthParams p, ActionContext ctx, String url, Map<String, String> oauth) throws ActionException {
		oauth.put("oauth_consumer_key", p.getClientId());
		oauth.put("oauth_nonce", StringUtils.newUniqueId());
		oauth.put("oauth_signature_method", SIGN_METHODS[p.getSignMethod()]);
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");
		if (!StringUtils.isEmpty(p.getToken()))
			oauth.put("oauth_token", p.getToken());
		TreeMap<String, String> signed = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : oauth.entrySet())
			signed.put(StringUtils.urlEncode(e.getKey()), StringUtils.urlEncode(e.getValue()));
		int query = url.indexOf('?');
		if (query >= 0)
			for (Map.Entry<String, String> e : decodeForm(url.substring(query + 1)).entrySet())
				signed.put(StringUtils.urlEncode(e.getKey()), StringUtils.urlEncode(e.getValue()));
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet())
			params.append(params.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		String base = "POST&" + StringUtils.urlEncode(query < 0 ? url : url.substring(0, query)) + "&" + StringUtils.urlEncode(params.toString());
		String key = StringUtils.urlEncode(p.getClientSecret()) + "&" + StringUtils.urlEncode(p.getTokenSecret());
		String signature;
		try {
			if (p.getSignMethod() == 2) {
				signature = key;
			} else if (p.getSignMethod() == 1) {
				Signature rsa = Signature.getInstance("SHA1withRSA");
				rsa.initSign(JwtSigner.loadKey(0, ctx.getRecord().get("Cert"), ctx.getRecord().get("Cert_Password"), "*"));
				rsa.update(base.getBytes(StandardCharsets.UTF_8));
				signature = StringUtils.encode(rsa.sign());
			} else {
				String algorithm = p.getSignMethod() == 3 ? "HmacSHA256" : "HmacSHA1";
				Mac mac = Mac.getInstance(algorithm);
				mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
				signature = StringUtils.encode(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
			}
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			throw new ActionException("OAuth", "Unable to sign the OAuth request: " + StringUtils.describe(e), e);
		}
		oauth.put("oauth_signature", signature);
		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> e : oauth.entrySet())
			header.append(header.length() == 6 ? "" : ", ").append(StringUtils.urlEncode(e.getKey())).append("=\"").append(StringUtils.urlEncode(e.getValue())).append('"');
		return header.toString();
	}

	/**
	 * Posts the form (or nothing) and returns the answer's fields (JSON or form encoded); an error
	 * status or an error field fails with the answer's error_description, error or oauth_problem.
	 */
	private static Map<String, String> post(OAuthParams p, ActionContext ctx, String url, Map<String, String> form, String authorization, boolean log)
			throws ActionException {
		HttpResponse<String> answer;
		try {
			if (p.getTokenManager() == null)
				p.setTokenManager(new HttpRequestSettings(ctx.getRecord(), null));
			HttpRequestSettings settings = p.getTokenManager();
			StringBuilder body = new StringBuilder();
			if (form != null)
				for (Map.Entry<String, String> e : form.entrySet())
					body.append(body.length() == 0 ? "" : "&").append(StringUtils.urlEncode(e.getKey())).append('=').append(StringUtils.urlEncode(e.getValue()));
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Accept", "application/json")
					.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
			if (settings.getTimeout() > 0)
				request.timeout(Duration.ofSeconds(settings.getTimeout()));
			if (authorization != null)
				request.header("Authorization", authorization);
			answer = HttpConnectionManager.newClient(settings).send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (ActionException e) {
			throw e;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ActionException("OAuth", "The OAuth request to " + url + " was interrupted.", e);
		} catch (Exception e) {
			throw new ActionException("OAuth", "The OAuth request to " + url + " failed: " + StringUtils.describe(e), e);
		}
		Object connection = ctx.getObject("connection");
		if (log && connection instanceof Connection)
			((Connection) connection).log(3, LogCategory.MESSAGE, "OAuth request POST " + UrlFormatter.format(url) + ": status " + answer.statusCode());
		Map<String, String> fields = parse(answer.body());
		String error = StringUtils.defaultIfEmpty(fields.get("error_description"), StringUtils.defaultIfEmpty(fields.get("error"), fields.get("oauth_problem")));
		if (!StringUtils.isEmpty(error))
			throw new ActionException("OAuth", error);
		if (answer.statusCode() >= 400)
			throw new ActionException("OAuth", "The OAuth request to " + UrlFormatter.format(url) + " failed with status " + answer.statusCode() + ": " + answer.body());
		return fields;
	}

	private static Map<String, String> parse(String body) {
		String text = body == null ? "" : body.trim();
		if (!text.startsWith("{"))
			return decodeForm(text);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		try {
			JSONObject json = new JSONObject(text);
			for (String name : json.keySet())
				fields.put(name, String.valueOf(json.get(name)));
		} catch (RuntimeException e) {
			fields.put("error", "The OAuth answer is no valid JSON: " + text);
		}
		return fields;
	}

	private static Map<String, String> decodeForm(String text) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return fields;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Listens on the callback URL's port, opens the authorization URL and returns the code
	 * (oauth_verifier for OAuth 1.0) that comes back on the callback.
	 */
	private static String authorizeOnDesktop(OAuthParams p, ActionContext ctx, boolean log) throws ActionException {
		URI callback = URI.create(StringUtils.defaultIfEmpty(p.getCallbackUrl(), "http://127.0.0.1/"));
		BlockingQueue<Map<String, String>> answers = new ArrayBlockingQueue<Map<String, String>>(1);
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(callback.getHost(), callback.getPort() < 0 ? 80 : callback.getPort()), 0);
		} catch (IOException e) {
			throw new ActionException("OAuth", "Unable to listen on the callback URL " + callback + ": " + StringUtils.describe(e), e);
		}
		server.createContext("/", exchange -> {
			Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
			boolean done = query.containsKey(p.getVerifierParamName()) || query.containsKey("error");
			byte[] page = (done && !query.containsKey("error") ? p.getSuccessMessage() : p.getFailureMessage()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
			if (done)
				answers.offer(query);
		});
		server.start();
		try {
			String url = buildAuthorizationUrl(p, ctx, log);
			if (!StringUtils.isEmpty(p.getLaunchBrowserCmd())) {
				List<String> command = new ArrayList<String>(Arrays.asList(StringUtils.split(p.getLaunchBrowserCmd(), true, " ")));
				command.add(url);
				new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(URI.create(url));
			} else {
				throw new ActionException("OAuth", "No browser can be opened here: set launch_browser_cmd, or open the URL of GetOAuthAuthorizationURL and pass the code as Verifier.");
			}
			Map<String, String> answer = answers.poll(p.getWebServerTimeout(), TimeUnit.SECONDS);
			if (answer == null)
				throw new ActionException("OAuth", "No authorization came to " + callback + " within " + p.getWebServerTimeout() + " seconds.");
			if (answer.containsKey("error"))
				throw new ActionException("OAuth", StringUtils.defaultIfEmpty(answer.get("error_description"), answer.get("error")));
			return answer.get(p.getVerifierParamName());
		} catch (IOException e) {
			throw new ActionException("OAuth", "Unable to open the browser: " + StringUtils.describe(e), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ActionException("OAuth", "The wait for the authorization was interrupted.", e);
		} finally {
			server.stop(0);
		}
	}
}
