// Stand-in for Azure Data Lake Storage Gen2 (the dfs API of one account), the SharePoint REST API of one site and a WS-Trust security token service (an ADFS usernamemixed endpoint): a small server on 127.0.0.1 over a folder, whose subfolders are the filesystems and the libraries.
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Three services over one folder, each subfolder a filesystem of the account and a library of the
 * site:
 * <ul>
 * <li>dfs: /[filesystem]/[path] with the Shared Key of the account (checked with its key), a SAS
 * query (checked by its expiry se and its permissions sp: r to read, l to list, w to write, d to
 * delete) or a bearer token (a JWT its issuer's JWKS verifies); list (resource=filesystem,
 * directory, recursive, maxResults and continuation), HEAD, GET, PUT (resource=file or
 * directory), PATCH (action=append, flush) and DELETE (recursive); errors in its JSON.</li>
 * <li>SharePoint REST: [site]/_api/... for HTTP Basic authentication of the one user or a bearer
 * token: a library's RootFolder by title, a folder's Files and Folders, a file and its $value,
 * contextinfo's digest, which Files/add and DELETE ask for.</li>
 * <li>WS-Trust: POST .../usernamemixed, an issue request of WS-Trust 2005/02 or 1.3 with the one
 * user's name and password, answered with a SAML 1.1 assertion for the AppliesTo address, or a
 * SOAP fault.</li>
 * </ul>
 * Start: the command in README.md, with the arguments folder port account key user password.
 */
public class AzureServices extends StubServer {

	private static final String TRUST_2005 = "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue";
	private static final String TRUST_13 = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue";
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;
	private static final Pattern SHAREPOINT_ITEM = Pattern.compile("web/(GetFolderByServerRelativeUrl|GetFileByServerRelativeUrl)\\('((?:[^']|'')*)'\\)(.*)");

	private final Path root;
	private final String account;
	private final String key;
	private final String user;
	private final String password;
	private final Set<String> digests = ConcurrentHashMap.newKeySet();

	public AzureServices(Path root, int port, String account, String key, String user, String password) throws IOException {
		super(port);
		this.root = root.toAbsolutePath().normalize();
		this.account = account;
		this.key = key;
		this.user = user;
		this.password = password;
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AzureServices services = new AzureServices(Paths.get(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4], args[5]);
		System.out.println("dfs, SharePoint REST and WS-Trust on http://127.0.0.1:" + services.getPort() + "/ over " + services.root);
	}

	@Override
	protected void handle(HttpExchange exchange) throws Exception {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String path = exchange.getRequestURI().getPath();
		if (path.contains("/_api/"))
			sharePoint(exchange, path, body);
		else if (path.endsWith("/usernamemixed"))
			trust(exchange, new String(body, StandardCharsets.UTF_8));
		else
			dfs(exchange, body);
	}

	// ---- dfs

	private void dfs(HttpExchange exchange, byte[] body) throws Exception {
		String method = exchange.getRequestMethod();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", 2);
		Path filesystem = root.resolve(parts[0]).normalize();
		Path file = parts.length > 1 ? filesystem.resolve(parts[1]).normalize() : filesystem;
		boolean list = method.equals("GET") && "filesystem".equals(query.get("resource"));
		String refused = authorize(exchange, query, method.equals("DELETE") ? "d" : list ? "l" : method.matches("GET|HEAD") ? "r" : "w");
		if (refused != null) {
			String[] answer = refused.split("\\|", 3);
			reply(exchange, Integer.parseInt(answer[0]), "application/json", method.equals("HEAD") ? null : error(answer[1], answer[2]));
		} else if (!file.startsWith(root) || !Files.isDirectory(filesystem)) {
			reply(exchange, 404, "application/json", method.equals("HEAD") ? null : error("FilesystemNotFound", "The specified filesystem does not exist."));
		} else if (list) {
			list(exchange, filesystem, query);
		} else if (method.equals("PUT")) {
			Files.createDirectories("directory".equals(query.get("resource")) ? file : file.getParent());
			if (!"directory".equals(query.get("resource")))
				Files.write(file, new byte[0]);
			reply(exchange, 201);
		} else if (method.equals("PATCH") && Files.isRegularFile(file)) {
			try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw")) {
				long position = Long.parseLong(query.getOrDefault("position", "0"));
				if ("flush".equals(query.get("action")))
					out.setLength(position);
				else {
					out.seek(position);
					out.write(body);
				}
			}
			reply(exchange, "flush".equals(query.get("action")) ? 200 : 202);
		} else if (!Files.exists(file)) {
			reply(exchange, 404, "application/json", method.equals("HEAD") ? null : error("PathNotFound", "The specified path does not exist."));
		} else if (method.equals("DELETE")) {
			try (Stream<Path> tree = Files.walk(file)) {
				List<Path> paths = tree.sorted(Comparator.reverseOrder()).toList();
				if (paths.size() > 1 && !"true".equals(query.get("recursive"))) {
					reply(exchange, 409, "application/json", error("DirectoryNotEmpty", "The recursive query parameter value must be true to delete a non-empty directory."));
					return;
				}
				for (Path path : paths)
					Files.delete(path);
			}
			reply(exchange, 200);
		} else {
			exchange.getResponseHeaders().set("x-ms-resource-type", Files.isDirectory(file) ? "directory" : "file");
			exchange.getResponseHeaders().set("Last-Modified", modified(file));
			if (method.equals("HEAD")) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(Files.isDirectory(file) ? 0 : Files.size(file)));
				exchange.sendResponseHeaders(200, -1);
			} else {
				reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
			}
		}
	}

	/**
	 * Null when the request may do what the permission stands for; else "status|code|message".
	 */
	private String authorize(HttpExchange exchange, Map<String, String> query, String permission) throws Exception {
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		// Only the signature is compared here. Azure Storage also rejects a Shared Key request
		// whose Date or x-ms-date is more than about fifteen minutes from its own clock.
		if (authorization.startsWith("SharedKey "))
			return authorization.equals("SharedKey " + account + ":" + sign(exchange, query)) ? null
					: "403|AuthenticationFailed|Server failed to authenticate the request. Make sure the value of Authorization header is formed correctly including the signature.";
		// Only the expiry se and the permissions sp are checked, and the sig value is never
		// compared with a signature. Azure Storage rejects a SAS whose signature does not match
		// the account key.
		if (query.containsKey("sig")) {
			if (!query.containsKey("se") || Instant.parse(query.get("se")).isBefore(Instant.now()))
				return "403|AuthenticationFailed|Signature not valid in the specified time frame.";
			return query.getOrDefault("sp", "").contains(permission) ? null
					: "403|AuthorizationPermissionMismatch|This request is not authorized to perform this operation using this permission.";
		}
		if (authorization.startsWith("Bearer ")) {
			String refused = bearer(authorization.substring(7));
			return refused == null ? null : "401|InvalidAuthenticationInfo|" + refused;
		}
		return "401|NoAuthenticationInformation|Server failed to authenticate the request. Please refer to the information in the www-authenticate header.";
	}

	/**
	 * Null when the JWT verifies (see StsService.checkToken); else why not.
	 */
	private static String bearer(String token) throws Exception {
		try {
			return StsService.checkToken(token);
		} catch (RuntimeException e) {
			return "The bearer token is no valid JWT: " + e.getMessage();
		}
	}

	/**
	 * The Shared Key signature of the request as it came.
	 */
	private String sign(HttpExchange exchange, Map<String, String> query) throws Exception {
		StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n');
		for (String header : List.of("Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date", "If-Modified-Since",
				"If-Match", "If-None-Match", "If-Unmodified-Since", "Range")) {
			String value = exchange.getRequestHeaders().getFirst(header);
			canonical.append(value == null || header.equals("Content-Length") && value.equals("0") ? "" : value).append('\n');
		}
		TreeMap<String, String> headers = new TreeMap<>();
		exchange.getRequestHeaders().forEach((name, values) -> {
			if (name.toLowerCase().startsWith("x-ms-"))
				headers.put(name.toLowerCase(), values.get(0).trim());
		});
		headers.forEach((name, value) -> canonical.append(name).append(':').append(value).append('\n'));
		canonical.append('/').append(account).append(exchange.getRequestURI().getRawPath());
		TreeMap<String, String> values = new TreeMap<>();
		query.forEach((name, value) -> values.merge(name.toLowerCase(), value, (a, b) -> a + "," + b));
		values.forEach((name, value) -> canonical.append('\n').append(name).append(':').append(value));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private void list(HttpExchange exchange, Path filesystem, Map<String, String> query) throws IOException {
		Path directory = filesystem.resolve(query.getOrDefault("directory", "")).normalize();
		if (!directory.startsWith(filesystem) || !Files.isDirectory(directory)) {
			reply(exchange, 404, "application/json", error("PathNotFound", "The specified path does not exist."));
			return;
		}
		List<Path> found;
		try (Stream<Path> tree = Files.walk(directory, "true".equals(query.get("recursive")) ? Integer.MAX_VALUE : 1)) {
			found = tree.filter(path -> !path.equals(directory)).sorted().toList();
		}
		int from = Integer.parseInt(query.getOrDefault("continuation", "0"));
		int to = Math.min(found.size(), from + Integer.parseInt(query.getOrDefault("maxResults", "5000")));
		JSONArray paths = new JSONArray();
		for (Path path : found.subList(from, to)) {
			JSONObject entry = new JSONObject().put("name", filesystem.relativize(path).toString().replace('\\', '/')).put("lastModified", modified(path));
			if (Files.isDirectory(path))
				entry.put("isDirectory", "true");
			else
				entry.put("contentLength", String.valueOf(Files.size(path)));
			paths.put(entry);
		}
		if (to < found.size())
			exchange.getResponseHeaders().set("x-ms-continuation", String.valueOf(to));
		reply(exchange, 200, "application/json", new JSONObject().put("paths", paths).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] error(String code, String message) {
		return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---- SharePoint REST

	private void sharePoint(HttpExchange exchange, String path, byte[] body) throws Exception {
		String site = path.substring(0, path.indexOf("/_api/"));
		String api = path.substring(site.length() + "/_api/".length());
		String method = exchange.getRequestMethod();
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		String refused = authorization.startsWith("Bearer ") ? bearer(authorization.substring(7))
				: authorization.equals("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8))) ? null
						: "Access denied. You do not have permission to perform this action or access this resource.";
		if (refused != null) {
			sharePointError(exchange, 401, refused);
			return;
		}
		if (api.equals("contextinfo")) {
			String digest = "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
			// Digests issued here stay valid for as long as the server runs, although the reply
			// states 1800 seconds. SharePoint refuses a digest once that timeout has passed.
			digests.add(digest);
			json(exchange, new JSONObject().put("FormDigestValue", digest).put("FormDigestTimeoutSeconds", 1800));
			return;
		}
		if (!method.equals("GET") && !digests.contains(exchange.getRequestHeaders().getFirst("X-RequestDigest"))) {
			sharePointError(exchange, 403, "The security validation for this page is invalid and might be corrupted.");
			return;
		}
		Matcher library = Pattern.compile("web/lists/GetByTitle\\('((?:[^']|'')*)'\\)/RootFolder").matcher(api);
		if (library.matches()) {
			String title = library.group(1).replace("''", "'");
			if (Files.isDirectory(root.resolve(title).normalize()) && root.resolve(title).normalize().startsWith(root))
				json(exchange, new JSONObject().put("ServerRelativeUrl", site + "/" + title).put("Name", title));
			else
				sharePointError(exchange, 404, "List '" + title + "' does not exist at site with URL '" + site + "'.");
			return;
		}
		Matcher item = SHAREPOINT_ITEM.matcher(api);
		String url = item.matches() ? item.group(2).replace("''", "'") : "";
		Path file = url.startsWith(site + "/") ? root.resolve(url.substring(site.length() + 1)).normalize() : null;
		if (file == null || !file.startsWith(root)) {
			sharePointError(exchange, 404, "The resource " + api + " was not found.");
			return;
		}
		boolean folder = item.group(1).equals("GetFolderByServerRelativeUrl");
		String action = item.group(3);
		Matcher add = Pattern.compile("/Files/add\\(url='((?:[^']|'')*)',overwrite=(true|false)\\)").matcher(action);
		if (folder && add.matches() && Files.isDirectory(file) && method.equals("POST")) {
			Path added = file.resolve(add.group(1).replace("''", "'")).normalize();
			if (Files.exists(added) && add.group(2).equals("false")) {
				sharePointError(exchange, 400, "A file with the name " + url + "/" + added.getFileName() + " already exists.");
				return;
			}
			Files.write(added, body);
			json(exchange, fileInfo(site, added));
		} else if (folder && action.isEmpty() && method.equals("GET")) {
			json(exchange, new JSONObject().put("Exists", Files.isDirectory(file)).put("Name", file.getFileName().toString()));
		} else if (folder ? !Files.isDirectory(file) : !Files.isRegularFile(file)) {
			sharePointError(exchange, 404, folder ? "File Not Found." : "The file " + url + " does not exist.");
		} else if (method.equals("DELETE") && action.isEmpty()) {
			try (Stream<Path> tree = Files.walk(file)) {
				for (Path gone : tree.sorted(Comparator.reverseOrder()).toList())
					Files.delete(gone);
			}
			reply(exchange, 200);
		} else if (!folder && action.equals("/$value")) {
			reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
		} else if (!folder && action.isEmpty()) {
			json(exchange, fileInfo(site, file));
		} else if (folder && (action.equals("/Files") || action.equals("/Folders"))) {
			JSONArray value = new JSONArray();
			try (Stream<Path> children = Files.list(file)) {
				for (Path child : children.sorted().toList())
					if (Files.isDirectory(child) == action.equals("/Folders"))
						value.put(Files.isDirectory(child) ? new JSONObject().put("Name", child.getFileName().toString())
								.put("ServerRelativeUrl", site + "/" + root.relativize(child).toString().replace('\\', '/')) : fileInfo(site, child));
			}
			json(exchange, new JSONObject().put("value", value));
		} else {
			sharePointError(exchange, 400, "The operation " + method + " " + api + " is not supported.");
		}
	}

	private JSONObject fileInfo(String site, Path file) throws IOException {
		return new JSONObject().put("Name", file.getFileName().toString()).put("Length", String.valueOf(Files.size(file)))
				.put("TimeLastModified", DateTimeFormatter.ISO_INSTANT.format(Files.getLastModifiedTime(file).toInstant().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)))
				.put("ServerRelativeUrl", site + "/" + root.relativize(file).toString().replace('\\', '/'));
	}

	private static void json(HttpExchange exchange, JSONObject value) throws IOException {
		reply(exchange, 200, "application/json;odata=nometadata", value.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sharePointError(HttpExchange exchange, int status, String message) throws IOException {
		JSONObject error = new JSONObject().put("code", "-2147024809, System.ArgumentException").put("message",
				new JSONObject().put("lang", "en-US").put("value", message));
		reply(exchange, status, "application/json;odata=nometadata", new JSONObject().put("odata.error", error).toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- WS-Trust

	private void trust(HttpExchange exchange, String envelope) throws IOException {
		String action = element(envelope, "Action");
		if (!TRUST_2005.equals(action) && !TRUST_13.equals(action)) {
			fault(exchange, "s:Sender", "a:ActionNotSupported", "The message with Action '" + action + "' cannot be processed at the receiver.", null);
			return;
		}
		if (!user.equals(element(envelope, "Username")) || !password.equals(element(envelope, "Password"))) {
			fault(exchange, "s:Sender", "a:FailedAuthentication", "ID3242: The security token could not be authenticated or authorized.",
					"The user name or password is incorrect.");
			return;
		}
		Instant now = Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
		String audience = element(envelope.substring(envelope.indexOf("AppliesTo")), "Address");
		// The assertion carries no XML signature, whereas ADFS signs the SAML assertions it
		// issues.
		String assertion = "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\" MajorVersion=\"1\" MinorVersion=\"1\" AssertionID=\"_"
				+ UUID.randomUUID() + "\" Issuer=\"http://127.0.0.1:" + getPort() + "/adfs/services/trust\" IssueInstant=\"" + now + "\">"
				+ "<saml:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + now.plusSeconds(3600) + "\"><saml:AudienceRestrictionCondition><saml:Audience>"
				+ escape(audience) + "</saml:Audience></saml:AudienceRestrictionCondition></saml:Conditions><saml:AuthenticationStatement AuthenticationMethod=\""
				+ "urn:oasis:names:tc:SAML:1.0:am:password\" AuthenticationInstant=\"" + now + "\"><saml:Subject><saml:NameIdentifier>" + escape(user)
				+ "</saml:NameIdentifier><saml:SubjectConfirmation><saml:ConfirmationMethod>urn:oasis:names:tc:SAML:1.0:cm:bearer</saml:ConfirmationMethod>"
				+ "</saml:SubjectConfirmation></saml:Subject></saml:AuthenticationStatement></saml:Assertion>";
		String response = TRUST_2005.equals(action)
				? "<t:RequestSecurityTokenResponse xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><t:RequestedSecurityToken>" + assertion
						+ "</t:RequestedSecurityToken></t:RequestSecurityTokenResponse>"
				: "<trust:RequestSecurityTokenResponseCollection xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><trust:RequestSecurityTokenResponse>"
						+ "<trust:RequestedSecurityToken>" + assertion + "</trust:RequestedSecurityToken></trust:RequestSecurityTokenResponse>"
						+ "</trust:RequestSecurityTokenResponseCollection>";
		reply(exchange, 200, "application/soap+xml; charset=utf-8", soap(action + "Final", response));
	}

	private static void fault(HttpExchange exchange, String code, String subcode, String reason, String detail) throws IOException {
		reply(exchange, 500, "application/soap+xml; charset=utf-8", soap("http://www.w3.org/2005/08/addressing/soap/fault", "<s:Fault><s:Code><s:Value>" + code
				+ "</s:Value><s:Subcode><s:Value>" + subcode + "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en-US\">" + escape(reason)
				+ "</s:Text></s:Reason>" + (detail == null ? "" : "<s:Detail><error xmlns=\"http://schemas.microsoft.com/Passport/SoapServices/SOAPFault\">"
						+ "<internalerror><text>" + escape(detail) + "</text></internalerror></error></s:Detail>") + "</s:Fault>"));
	}

	private static byte[] soap(String action, String body) {
		return ("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
				+ "<a:Action s:mustUnderstand=\"1\">" + action + "</a:Action></s:Header><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The text of the first element of a local name, its entities read.
	 */
	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "\\b[^>]*>([^<]*)<").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String modified(Path path) throws IOException {
		return HTTP_DATE.format(Files.getLastModifiedTime(path).toInstant().atOffset(ZoneOffset.UTC));
	}
}
