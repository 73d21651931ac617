// Stand-in for AWS STS (STSEndpointOverride): a small server on 127.0.0.1 that checks each call (SigV4 signatures, web identity tokens, SAML role pairs) and answers the S3 stand-in's keys with a session token, in STS's XML.
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.http.SdkHttpRequest;
import software.amazon.awssdk.http.auth.aws.signer.AwsV4HttpSigner;
import software.amazon.awssdk.identity.spi.AwsCredentialsIdentity;

/**
 * STS over the form POSTs of its Query API (Version 2011-06-15):
 * AssumeRole and GetSessionToken must be signed (AWS Signature Version 4) with the stand-in's
 * access key and secret; AssumeRoleWithWebIdentity needs a RoleArn and a JWT that its issuer's
 * JWKS ([iss]/jwks) verifies and that has not expired; AssumeRoleWithSAML needs a base64 SAML
 * Response whose Role attribute holds the RoleArn,PrincipalArn pair asked for. Each answers the
 * stand-in's access key and secret (those of the S3 stand-in), a new session token and an
 * Expiration DurationSeconds (900 to 43200, default 3600) from now; a refused call gets STS's
 * ErrorResponse. Start: the command in README.md, with the arguments port accessKey secretKey
 */
public class StsService extends StubServer {

	private static final Pattern AUTHORIZATION = Pattern.compile("AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

	private final String accessKey;
	private final String secretKey;

	public StsService(int port, String accessKey, String secretKey) throws IOException {
		super(port);
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StsService sts = new StsService(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("STS on http://127.0.0.1:" + sts.getPort() + "/");
	}

	@Override
	protected void handle(HttpExchange exchange) throws Exception {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
		String action = String.valueOf(form.get("Action"));
		String refused;
		switch (action) {
		case "AssumeRole":
		case "GetSessionToken":
			refused = checkSignature(exchange, body);
			if (refused == null && action.equals("AssumeRole") && !String.valueOf(form.get("RoleArn")).contains(":role/"))
				refused = "RoleArn is no role ARN: " + form.get("RoleArn");
			break;
		case "AssumeRoleWithWebIdentity":
			try {
				refused = form.get("RoleArn") == null ? "RoleArn is missing." : checkToken(String.valueOf(form.get("WebIdentityToken")));
			} catch (RuntimeException e) {
				refused = "The web identity token is no valid JWT: " + e.getMessage();
			}
			break;
		case "AssumeRoleWithSAML":
			refused = checkAssertion(form);
			break;
		default:
			reply(exchange, 400, "text/xml", error("InvalidAction", "Could not find operation " + action));
			return;
		}
		int duration = Integer.parseInt(form.getOrDefault("DurationSeconds", "3600"));
		if (refused == null && (duration < 900 || duration > 43200))
			refused = "DurationSeconds must be between 900 and 43200.";
		if (refused != null) {
			reply(exchange, 403, "text/xml", error("AccessDenied", refused));
			return;
		}
		String expiration = DateTimeFormatter.ISO_INSTANT.format(Instant.now().plusSeconds(duration).truncatedTo(ChronoUnit.SECONDS));
		reply(exchange, 200, "text/xml", "<" + action + "Response xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><" + action + "Result><Credentials>"
				+ "<AccessKeyId>" + accessKey + "</AccessKeyId><SecretAccessKey>" + secretKey + "</SecretAccessKey><SessionToken>"
				+ UUID.randomUUID() + "</SessionToken><Expiration>" + expiration + "</Expiration></Credentials></" + action
				+ "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>");
	}

	/**
	 * Signs the request again with the secret and compares; null when the signature matches.
	 */
	private String checkSignature(HttpExchange exchange, byte[] body) {
		Matcher auth = AUTHORIZATION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		if (!auth.matches())
			return "The request is not signed.";
		if (!auth.group(1).equals(accessKey))
			return "The security token included in the request is invalid.";
		SdkHttpRequest.Builder request = SdkHttpRequest.builder().method(SdkHttpMethod.POST)
				.uri(URI.create("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI()));
		for (String name : auth.group(5).split(";"))
			if (!name.equals("host"))
				request.putHeader(name, exchange.getRequestHeaders().getFirst(name));
		Instant time = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX").parse(exchange.getRequestHeaders().getFirst("X-Amz-Date"), Instant::from);
		List<String> signed = AwsV4HttpSigner.create().sign(r -> r.identity(AwsCredentialsIdentity.create(accessKey, secretKey)).request(request.build())
				.payload(() -> new java.io.ByteArrayInputStream(body)).putProperty(AwsV4HttpSigner.REGION_NAME, auth.group(3))
				.putProperty(AwsV4HttpSigner.SERVICE_SIGNING_NAME, auth.group(4))
				.putProperty(AwsV4HttpSigner.SIGNING_CLOCK, Clock.fixed(time, ZoneOffset.UTC))).request().headers().get("Authorization");
		return signed != null && signed.get(0).endsWith("Signature=" + auth.group(6)) ? null
				: "The request signature we calculated does not match the signature you provided.";
	}

	/**
	 * Verifies an RS256 JWT with its issuer's JWKS; null when it holds.
	 */
	static String checkToken(String token) throws Exception {
		String[] parts = token.split("\\.");
		if (parts.length != 3)
			return "The web identity token is no JWT.";
		Base64.Decoder b64 = Base64.getUrlDecoder();
		JSONObject header = new JSONObject(new String(b64.decode(parts[0]), StandardCharsets.UTF_8));
		JSONObject claims = new JSONObject(new String(b64.decode(parts[1]), StandardCharsets.UTF_8));
		if (claims.optLong("exp") < Instant.now().getEpochSecond())
			return "The web identity token has expired.";
		String jwks = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(claims.getString("iss") + "/jwks")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		for (Object k : new JSONObject(jwks).getJSONArray("keys")) {
			JSONObject key = (JSONObject) k;
			if (!key.optString("kid").equals(header.optString("kid")))
				continue;
			Signature rsa = Signature.getInstance("SHA256withRSA");
			rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, b64.decode(key.getString("n"))),
					new BigInteger(1, b64.decode(key.getString("e"))))));
			rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			return rsa.verify(b64.decode(parts[2])) ? null : "The web identity token's signature is not valid.";
		}
		return "The web identity token's key is not in its issuer's JWKS.";
	}

	private static String checkAssertion(Map<String, String> form) {
		String saml = new String(Base64.getMimeDecoder().decode(String.valueOf(form.get("SAMLAssertion"))), StandardCharsets.UTF_8);
		Matcher values = Pattern.compile("<(?:\\w+:)?AttributeValue[^>]*>([^<]*)<").matcher(saml);
		while (values.find()) {
			List<String> pair = List.of(values.group(1).trim().split(","));
			if (pair.contains(form.get("RoleArn")) && pair.contains(form.get("PrincipalArn")))
				return null;
		}
		return "The SAML assertion does not allow role " + form.get("RoleArn") + " with principal " + form.get("PrincipalArn") + ".";
	}

	private static String error(String code, String message) {
		return "<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><Error><Type>Sender</Type><Code>" + code + "</Code><Message>"
				+ message.replace("&", "&amp;").replace("<", "&lt;") + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
	}
}
