// Stand-in for a SAML identity provider of the AWS sign-in (AwsOkta, AwsADFS, AwsPingFederate): a small server on 127.0.0.1 with one user, whose sign-in pages give a SAMLResponse with its role pairs.
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * One user's sign-in in three shapes, each ending in an HTML form whose SAMLResponse input holds
 * a SAML 2.0 Response for the user with the Role attribute values "roleArn,principalArn" given at
 * start. Okta: POST /api/v1/authn {"username","password"} answers a session token, which the app
 * page (any other GET path, ?onetimetoken=) takes once. ADFS: GET
 * /adfs/ls/IdpInitiatedSignOn.aspx shows a form (UserName, Password) that POSTs back to it.
 * PingFederate: GET /idp/startSSO.ping shows a form (pf.username, pf.pass) that POSTs back to it.
 * A wrong user or password gets 401. Start: the command in README.md, with the arguments
 * port user password roleArn,principalArn...
 */
public class SamlIdentityProvider extends StubServer {

	private final String user;
	private final String password;
	private final String[] rolePairs;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public SamlIdentityProvider(int port, String user, String password, String... rolePairs) throws IOException {
		super(port);
		this.user = user;
		this.password = password;
		this.rolePairs = rolePairs;
		server.start();
	}

	public static void main(String[] args) throws IOException {
		SamlIdentityProvider idp = new SamlIdentityProvider(Integer.parseInt(args[0]), args[1], args[2],
				java.util.Arrays.copyOfRange(args, 3, args.length));
		System.out.println("SAML identity provider on http://127.0.0.1:" + idp.getPort() + "/ (Okta: /app/aws/sso/saml, ADFS: /adfs/ls/, PingFederate: /idp/startSSO.ping)");
	}

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = exchange.getRequestMethod().equals("POST");
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (path.equals("/api/v1/authn")) {
			JSONObject login = new JSONObject(body);
			if (!user.equals(login.optString("username")) || !password.equals(login.optString("password"))) {
				reply(exchange, 401, "application/json", "{\"errorCode\":\"E0000004\",\"errorSummary\":\"Authentication failed\"}");
			} else {
				String token = UUID.randomUUID().toString();
				sessions.add(token);
				reply(exchange, 200, "application/json", new JSONObject().put("status", "SUCCESS").put("sessionToken", token).toString());
			}
		} else if (path.startsWith("/adfs/") || path.startsWith("/idp/")) {
			boolean adfs = path.startsWith("/adfs/");
			if (!post) {
				reply(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"" + path + "\"><input name=\""
						+ (adfs ? "UserName" : "pf.username") + "\" value=\"\"/><input type=\"password\" name=\"" + (adfs ? "Password" : "pf.pass")
						+ "\" value=\"\"/>" + (adfs ? "<input type=\"hidden\" name=\"AuthMethod\" value=\"FormsAuthentication\"/>" : "")
						+ "</form></body></html>");
				return;
			}
			Map<String, String> form = form(body);
			boolean ok = user.equals(form.get(adfs ? "UserName" : "pf.username")) && password.equals(form.get(adfs ? "Password" : "pf.pass"));
			reply(exchange, ok ? 200 : 401, "text/html", ok ? samlPage() : "Incorrect user ID or password.");
		} else {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			String token = query.startsWith("onetimetoken=") ? query.substring("onetimetoken=".length()) : "";
			boolean ok = sessions.remove(token);
			reply(exchange, ok ? 200 : 401, "text/html", ok ? samlPage() : "No session.");
		}
	}

	private String samlPage() {
		StringBuilder roles = new StringBuilder();
		for (String pair : rolePairs)
			roles.append("<saml2:AttributeValue>").append(pair).append("</saml2:AttributeValue>");
		String response = "<saml2p:Response xmlns:saml2p=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\""
				+ " ID=\"_" + UUID.randomUUID() + "\" IssueInstant=\"" + Instant.now() + "\" Version=\"2.0\"><saml2:Issuer>http://127.0.0.1:" + getPort()
				+ "</saml2:Issuer><saml2:Assertion><saml2:Subject><saml2:NameID>" + user + "</saml2:NameID></saml2:Subject><saml2:AttributeStatement>"
				+ "<saml2:Attribute Name=\"https://aws.amazon.com/SAML/Attributes/RoleSessionName\"><saml2:AttributeValue>" + user
				+ "</saml2:AttributeValue></saml2:Attribute><saml2:Attribute Name=\"https://aws.amazon.com/SAML/Attributes/Role\">" + roles
				+ "</saml2:Attribute></saml2:AttributeStatement></saml2:Assertion></saml2p:Response>";
		return "<html><body><form method=\"post\" action=\"https://signin.aws.amazon.com/saml\"><input type=\"hidden\" name=\"SAMLResponse\" value=\""
				+ Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)) + "\"/></form></body></html>";
	}
}
