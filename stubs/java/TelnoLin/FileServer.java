// Stand-in for an HTTP(S) file server (URI=http://... or https://...): a small server on 127.0.0.1 over a folder; over https with a self-signed certificate it makes at start.
package TelnoLin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves the files of a folder: HEAD and GET (with Content-Length and Last-Modified; 404 when
 * missing), PUT (writes the file, making its folders) and DELETE. With https, keytool makes a
 * self-signed certificate for CN=127.0.0.1 (subject alternative name IP 127.0.0.1), which
 * getCertificate gives as PEM. Start: java -cp target/classes TelnoLin.FileServer folder port
 * [https certificate.pem]
 */
public class FileServer extends StubServer {

	private final Path root;
	private final String certificate;

	public FileServer(Path root, int port, boolean https) throws Exception {
		this(root, port, https ? selfSigned() : null);
	}

	private FileServer(Path root, int port, KeyStore keys) throws Exception {
		super(keys == null ? HttpServer.create(address(port), 0) : secure(port, keys));
		this.root = root.toAbsolutePath().normalize();
		certificate = keys == null ? null : "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
				.encodeToString(keys.getCertificate("server").getEncoded()) + "\n-----END CERTIFICATE-----\n";
		server.start();
	}

	private static KeyStore selfSigned() throws Exception {
		Path store = Files.createTempDirectory("fileserver").resolve("server.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias",
				"server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "30",
				"-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool could not make the certificate");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store.toFile())) {
			keys.load(in, "changeit".toCharArray());
		}
		return keys;
	}

	private static HttpServer secure(int port, KeyStore keys) throws Exception {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(address(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return server;
	}

	public static void main(String[] args) throws Exception {
		boolean https = args.length > 2 && args[2].equalsIgnoreCase("https");
		FileServer files = new FileServer(Paths.get(args[0]), Integer.parseInt(args[1]), https);
		if (https && args.length > 3)
			Files.write(Paths.get(args[3]), files.getCertificate().getBytes(StandardCharsets.US_ASCII));
		System.out.println("File server on " + (https ? "https" : "http") + "://127.0.0.1:" + files.getPort() + "/ over " + files.root);
	}

	/**
	 * The self-signed certificate (PEM) of an https server; null for http.
	 */
	public String getCertificate() {
		return certificate;
	}

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		Path file = root.resolve(URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).substring(1)).normalize();
		String method = exchange.getRequestMethod();
		if (!file.startsWith(root)) {
			reply(exchange, 403);
		} else if (method.equals("PUT")) {
			Files.createDirectories(file.getParent());
			try (InputStream in = exchange.getRequestBody()) {
				Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
			}
			reply(exchange, 201);
		} else if (!Files.isRegularFile(file)) {
			reply(exchange, 404);
		} else if (method.equals("DELETE")) {
			Files.delete(file);
			reply(exchange, 204);
		} else {
			exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
					.format(Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC)));
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			if (method.equals("HEAD")) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(file)));
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(200, Files.size(file));
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file, out);
				}
			}
		}
	}
}
