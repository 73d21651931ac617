// The HTTP plumbing the stand-ins share (OAuth1Provider, StsService, SamlIdentityProvider, FileServer, AzureServices): a server on 127.0.0.1, form values and replies.
package TelnoLin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in's server on 127.0.0.1 (port 0: a free one), which a subclass starts once it is set
 * up: each request goes to handle, a failure is answered 500 with its text, and the exchange is
 * closed after it.
 */
abstract class StubServer {

	protected final HttpServer server;

	protected StubServer(HttpServer server) {
		this.server = server;
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
	}

	protected StubServer(int port) throws IOException {
		this(HttpServer.create(address(port), 0));
	}

	static InetSocketAddress address(int port) {
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
	}

	protected abstract void handle(HttpExchange exchange) throws Exception;

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The values of a form or query (null: none), decoded; a name given twice has its values
	 * joined by ",".
	 */
	static Map<String, String> form(String raw) {
		Map<String, String> values = new TreeMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			if (pair.indexOf('=') > 0)
				values.merge(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
		return values;
	}

	static void reply(HttpExchange exchange, int status) throws IOException {
		reply(exchange, status, null, (byte[]) null);
	}

	static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends the status and the body (null: none), of type (null: no Content-Type).
	 */
	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null)
			exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
	}
}
