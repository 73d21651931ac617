/*
 * Starts one mock OAuth 2.0 server on a free loopback port for the whole class and calls the
 * driver's OAuth procedures through EXEC statements. connect builds a URL with a client id, a
 * secret, a callback and the server's endpoints, and each test appends its own settings. row reads
 * the first result row into a map, failure returns the message of the expected SQLException,
 * redirected reads a value from the callback the server redirects to, and claim reads one claim
 * from a JWT. The tests cover the authorization code flow with refresh, PKCE, the client and JWT
 * bearer grants, OAuth 1.0 signing with OAuth1Provider, and settings that must fail with fixed
 * messages.
 */
package cdata.jdbc.parquet;

import TelnoLin.OAuth1Provider;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

/**
 * J12: GetOAuthAuthorizationURL, GetOAuthAccessToken and RefreshOAuthAccessToken against
 * mock-oauth2-server (OAuth 2.0) and the OAuth 1.0 stand-in; PKCE, grants with no user step,
 * the JWT bearer grant, and the settings' errors.
 */
class OAuthTest {
	/**
	 * Static, so one folder serves every test as URI and also holds the generated keystore.
	 */
	@TempDir
	static Path dir;
	static MockOAuth2Server server;

	@BeforeAll
	static void start() throws Exception {
		server = new MockOAuth2Server();
		// Port 0 lets the server pick a free port; the endpoint URLs are asked from the server
		// afterwards.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	/**
	 * Nothing listens on port 1 of the callback. redirected only reads the redirect's Location
	 * header, so that address is never contacted.
	 */
	private static Connection connect(String more) throws SQLException {
		return DriverManager.getConnection("jdbc:parquet:URI=" + dir + ";OAuthVersion=2.0;OAuthClientId=app;OAuthClientSecret=s3cret;"
				+ "CallbackURL=http://127.0.0.1:1/cb;Scope=openid;OAuthAuthorizationURL=" + server.authorizationEndpointUrl("default")
				+ ";OAuthAccessTokenURL=" + server.tokenEndpointUrl("default") + more);
	}

	/** The first row by column name; empty when there is none. */
	private static Map<String, String> row(Connection c, String sql) throws SQLException {
		// Case-insensitive keys let callers ask for URL or OAuthAccessToken whatever casing the
		// driver's labels use.
		Map<String, String> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			if (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
		}
		return row;
	}

	private static String failure(Connection c, String sql) {
		return assertThrows(SQLException.class, () -> row(c, sql)).getMessage();
	}

	/** A query value of the callback URL the server redirects the user to. */
	private static String redirected(String url, String name) throws Exception {
		// A default HttpClient does not follow redirects, so the server's redirect response comes
		// back with its Location header.
		HttpResponse<Void> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
		String location = answer.headers().firstValue("Location").orElseThrow();
		assertTrue(location.startsWith("http://127.0.0.1:1/cb?"), location);
		// Keeps only the named query value, still URL-encoded. If the name is absent, the whole
		// location comes back unchanged.
		return location.replaceAll(".*[?&]" + name + "=([^&]*).*", "$1");
	}

	private static String claim(String jwt, String name) {
		// Base64url-decodes the second dot-separated part of the JWT and reads the claim from that
		// JSON.
		return new JSONObject(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8)).getString(name);
	}

	@Test
	void authorizationCodeThenTokenThenRefresh() throws Exception {
		try (Connection c = connect("")) {
			// The state must come back unchanged on the callback, and the code from the same
			// redirect is exchanged as Verifier.
			String url = row(c, "EXEC GetOAuthAuthorizationURL State='x'").get("URL");
			assertTrue(url.contains("client_id=app") && url.contains("redirect_uri="), url);
			assertEquals("x", redirected(url, "state"));
			Map<String, String> token = row(c, "EXEC GetOAuthAccessToken Verifier='" + redirected(url, "code") + "'");
			assertEquals("app", claim(token.get("OAuthAccessToken"), "azp"));
			assertTrue(Integer.parseInt(token.get("ExpiresIn")) > 0);
			Map<String, String> refreshed = row(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + token.get("OAuthRefreshToken") + "'");
			assertNotNull(refreshed.get("OAuthAccessToken"));
			assertNotEquals(token.get("OAuthAccessToken"), refreshed.get("OAuthAccessToken"));
		}
	}

	@Test
	void pkceVerifierOfTheUrlIsNeededForTheToken() throws Exception {
		String verifier;
		String code;
		try (Connection c = connect(";UsePKCE=true")) {
			// The PKCEVerifier must be at least 43 characters, the shortest PKCE allows, and the
			// URL must carry an S256 challenge.
			Map<String, String> url = row(c, "EXEC GetOAuthAuthorizationURL State='x'");
			verifier = url.get("PKCEVerifier");
			assertTrue(url.get("URL").contains("code_challenge_method=S256") && verifier.length() >= 43, url.toString());
			code = redirected(url.get("URL"), "code");
			assertEquals("PKCEVerifier is required when getting access tokens with UsePKCE=true", failure(c, "EXEC GetOAuthAccessToken Verifier='" + code + "'"));
		}
		// A verifier of valid length that does not match the challenge is rejected with
		// invalid_pkce. The same code is still accepted below with the real verifier.
		try (Connection c = connect(";UsePKCE=true;PKCEVerifier=" + "v".repeat(43))) {
			assertTrue(failure(c, "EXEC GetOAuthAccessToken Verifier='" + code + "'").contains("invalid_pkce"));
		}
		try (Connection c = connect(";UsePKCE=true;PKCEVerifier=" + verifier)) {
			assertNotNull(row(c, "EXEC GetOAuthAccessToken Verifier='" + code + "'").get("OAuthAccessToken"));
		}
	}

	@Test
	void clientAndJwtBearerGrantsNeedNoUserStep() throws Exception {
		// OAuthClient yields no authorization URL row, and the token's sub is the client id.
		try (Connection c = connect(";AuthScheme=OAuthClient")) {
			assertTrue(row(c, "EXEC GetOAuthAuthorizationURL").isEmpty());
			assertEquals("app", claim(row(c, "EXEC GetOAuthAccessToken").get("OAuthAccessToken"), "sub"));
		}
		Path pfx = dir.resolve("jwt.pfx");
		// Runs keytool from the running JDK to make an RSA key pair in a PKCS12 file with the
		// given password. Its output is discarded, and exit code 0 is required before the file is
		// used.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "jwt",
				"-keyalg", "RSA", "-dname", "CN=jwt", "-keystore", pfx.toString(), "-storetype", "PKCS12", "-storepass", "pfxpass").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, keytool.waitFor());
		// With the keystore and its password, the token's sub equals OAuthJWTSubject.
		try (Connection c = connect(";OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=pfxpass;OAuthJWTSubject=alice")) {
			assertEquals("alice", claim(row(c, "EXEC GetOAuthAccessToken").get("OAuthAccessToken"), "sub"));
		}
		try (Connection c = connect(";OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=wrong;OAuthJWTSubject=alice")) {
			assertTrue(failure(c, "EXEC GetOAuthAccessToken").contains("Unable to read the private key"));
		}
	}

	@Test
	void oauth1TokensAreSignedWithTheSecret() throws Exception {
		// Built with port 0 and the pair key and secret; getPort then gives the port it listens
		// on.
		OAuth1Provider provider = new OAuth1Provider(0, "key", "secret");
		String base = "http://127.0.0.1:" + provider.getPort();
		// The URL ends at OAuthClientSecret= so each connection appends its own value: the
		// matching secret first, then a wrong one.
		String url = "jdbc:parquet:URI=" + dir + ";OAuthClientId=key;CallbackURL=http://127.0.0.1:1/cb;OAuthRequestTokenURL=" + base
				+ "/request_token;OAuthAuthorizationURL=" + base + "/authorize;OAuthAccessTokenURL=" + base + "/access_token;OAuthClientSecret=";
		try (Connection c = DriverManager.getConnection(url + "secret")) {
			Map<String, String> request = row(c, "EXEC GetOAuthAuthorizationURL");
			String verifier = redirected(request.get("URL"), "oauth_verifier");
			// Completes the OAuth 1.0 exchange with the first step's AuthToken and AuthKey, the
			// redirect's verifier and HMAC-SHA256. Both the token and its secret must be
			// non-empty.
			Map<String, String> access = row(c, "EXEC GetOAuthAccessToken AuthToken='" + request.get("AuthToken") + "', AuthKey='" + request.get("AuthKey")
					+ "', Verifier='" + verifier + "', Sign_Method='HMAC-SHA256'");
			assertFalse(access.get("OAuthAccessToken").isEmpty() || access.get("OAuthAccessTokenSecret").isEmpty(), access.toString());
		}
		try (Connection c = DriverManager.getConnection(url + "wrong")) {
			// A wrong secret fails the first step with signature_invalid. The finally block then
			// stops the provider.
			assertEquals("signature_invalid", failure(c, "EXEC GetOAuthAuthorizationURL"));
		} finally {
			provider.stop();
		}
	}

	@Test
	void settingsThatCannotWorkFail() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir + ";OAuthVersion=2.0;OAuthClientId=app")) {
			// Without a token URL, the token call fails naming the missing attribute.
			assertEquals("The attribute OAuthAccessTokenUrl is required by GetAccessToken.", failure(c, "EXEC GetOAuthAccessToken Verifier='v'"));
		}
		try (Connection c = connect(";OAuthParams=foo")) {
			// foo lacks the paramname=value form, so it is rejected.
			assertEquals("Invalid OAuth parameter. Use the syntax paramname=value.", failure(c, "EXEC GetOAuthAuthorizationURL"));
		}
		try (Connection c = connect(";OAuthJWTCertType=bogus")) {
			assertEquals("The OAuthJWTCertType value 'bogus' is invalid.", failure(c, "EXEC GetOAuthAccessToken Verifier='v'"));
		}
	}
}
