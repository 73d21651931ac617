package TelnoLin;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.SSLContext;

/**
 * A server that lets clients of a database protocol reach the driver: it listens on its port,
 * serves each accepted connection as a session on a pool of threads, and holds what sessions
 * share: the driver (engine), the providers, the catalog of schemas, the transaction manager, the
 * users and the limits.
 * <p>
 * A connection is refused (with an error packet) when its address isn't among the allowed ones,
 * when dynamic IP blocking has blocked it (five failed logins within three minutes block an
 * address for ten minutes), or when MaxConnections connections are open; a login is refused past
 * max_sessions sessions or max_users users.
 */
abstract class RemotingServer {

	protected boolean stopped;
	protected TransactionManager transactionManager = new TransactionManager();
	protected Driver engine = new cdata.jdbc.parquet.ParquetDriver();
	protected ProviderRegistry providerRegistry = new ProviderRegistry();
	protected SchemaCatalog catalog = new SchemaCatalog();

	private final String name;
	private final Hashtable<String, String> users = new Hashtable<String, String>();
	private final List<ProtocolSession> sessions = new ArrayList<ProtocolSession>();
	private final AtomicLong connectionCount = new AtomicLong();
	private final AtomicLong questionCount = new AtomicLong();
	private int listeningPort = 3306;
	private boolean keepAlive;
	private int keepAliveTime;
	private int keepAliveInterval;
	private int maxConnections = 25;
	private int maxThreads = 100;
	private int maxSessions = 25;
	private int maxUsers = 25;
	private int maxDatabases = 25;
	private int outBufferSize = 8192;
	private long sessionTimeout = 7200000;
	private long idleTcpTimeout = 10000;
	private String allowedIpAddresses;
	private LoginAttemptLimiter attemptLimiter;
	private boolean sslAuthenticateClients;
	private String sslCipherSuites;
	private int sslProtocols;
	private ServerSocket listener;
	private ExecutorService threads;
	private Thread acceptThread;
	private long startTime;

	RemotingServer(String name) {
		this.name = name;
	}

	protected abstract ProtocolSession createSession(String name);

	void setListeningPort(int port) {
		this.listeningPort = port;
	}

	void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * Milliseconds a connection is idle before the first keep-alive probe.
	 */
	void setKeepAliveTime(int milliseconds) {
		this.keepAliveTime = milliseconds;
	}

	/**
	 * Milliseconds between keep-alive probes.
	 */
	void setKeepAliveInterval(int milliseconds) {
		this.keepAliveInterval = milliseconds;
	}

	void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	void setMaxSessions(int maxSessions) {
		this.maxSessions = maxSessions;
	}

	void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	void setMaxDatabases(int maxDatabases) {
		this.maxDatabases = maxDatabases;
	}

	void setOutBufferSize(int outBufferSize) {
		this.outBufferSize = outBufferSize;
	}

	/**
	 * Milliseconds a logged-in session may wait for its client's next command.
	 */
	void setSessionTimeout(long milliseconds) {
		this.sessionTimeout = milliseconds;
	}

	/**
	 * Milliseconds a connection may stay silent before its login.
	 */
	void setIdleTcpTimeout(long milliseconds) {
		this.idleTcpTimeout = milliseconds;
	}

	/**
	 * The addresses that may connect, separated by commas, each of which may hold * wildcards;
	 * empty for all.
	 */
	void setAllowedIpAddresses(String addresses) {
		this.allowedIpAddresses = addresses;
	}

	void setDynamicIpBlocking(boolean blocking) {
		this.attemptLimiter = blocking ? new LoginAttemptLimiter() : null;
	}

	void setSslAuthenticateClients(boolean authenticate) {
		this.sslAuthenticateClients = authenticate;
	}

	void setSslCipherSuites(String cipherSuites) {
		this.sslCipherSuites = cipherSuites;
	}

	void setSslProtocols(int protocols) {
		this.sslProtocols = protocols;
	}

	/**
	 * The context of SSL connections, made from the server's certificate and the SSL settings;
	 * null, as nothing gives the server a certificate.
	 */
	SSLContext getSslContext() {
		return null;
	}

	protected void reportUnsupportedOption(String option) throws Exception {
		throw ExceptionWrapper.wrap(MessageCatalog.newError("The option '{0}' is not supported.", option).build());
	}

	/**
	 * The name the licence message gives the driver.
	 */
	String getDriverName() {
		return cdata.jdbc.parquet.ParquetDriver.NAME;
	}

	/**
	 * A user who may log in; the password is kept as PasswordScrambler stores it.
	 */
	void addUser(String user, String password) throws Exception {
		users.put(user, new PasswordScrambler(null).scramble(password == null ? "" : password));
	}

	/**
	 * Whether the user's scramble of the seed is that of the user's password.
	 */
	boolean authenticate(String user, byte[] seed, byte[] scramble) throws Exception {
		String stored = user == null ? null : users.get(user);
		return stored != null && new PasswordScrambler(scramble, seed, stored, null).verify();
	}

	/**
	 * A failed login from an address: with dynamic IP blocking, it counts towards blocking it.
	 */
	void recordFailedLogin(String address) {
		if (attemptLimiter != null)
			attemptLimiter.recordAttempt(address);
	}

	/**
	 * A database the driver reaches through the connection string, served by the provider
	 * registered as "ProviderBase" (MySqlServer.registerSystemTables); at most max_databases.
	 */
	void addDatabase(String database, String connectionString) throws Exception {
		if (catalog.getNames().length - (catalog.getSchema("INFORMATION_SCHEMA") != null ? 1 : 0)
				- (catalog.getSchema("mysql") != null ? 1 : 0) >= maxDatabases)
			throw ExceptionWrapper.wrap(MessageCatalog.newError("The operation '{0}' is denied by server.", "add database " + database).build());
		Schema schema = new Schema(database);
		schema.setConnectionString(connectionString);
		schema.setProvider(providerRegistry.createProvider(schema));
		catalog.addSchema(schema);
	}

	/**
	 * Listens on the port, 0 taking a free one (getLocalPort tells which).
	 */
	void startServer() throws Exception {
		listener = new ServerSocket(listeningPort);
		threads = Executors.newFixedThreadPool(maxThreads);
		startTime = System.currentTimeMillis();
		acceptThread = new Thread(this::acceptConnections, name + " listener");
		acceptThread.start();
	}

	int getLocalPort() {
		return listener.getLocalPort();
	}

	/**
	 * Waits until the server stops.
	 */
	void awaitStop() throws InterruptedException {
		acceptThread.join();
	}

	protected void stopServer() throws Exception {
		if (listener != null)
			listener.close();
		for (ProtocolSession s : getSessions())
			s.close();
		if (threads != null)
			threads.shutdownNow();
	}

	private void acceptConnections() {
		while (!listener.isClosed()) {
			Socket socket;
			try {
				socket = listener.accept();
			} catch (Exception e) {
				return;
			}
			connectionCount.incrementAndGet();
			try {
				serve(socket);
			} catch (Exception e) {
				close(socket);
			}
		}
	}

	private void serve(Socket socket) throws Exception {
		String address = socket.getInetAddress().getHostAddress();
		ErrorInfo refusal = null;
		if (!isAllowed(address) || (attemptLimiter != null && attemptLimiter.isLocked(address)))
			refusal = new ErrorInfo(1130, "HY000", MessageCatalog.format("The operation '{0}' is denied by server.", "connect from " + address));
		else if (getSessions().size() >= maxConnections)
			refusal = new ErrorInfo(1040, "08004", "Too many connections");
		if (refusal != null) {
			OutputStream out = socket.getOutputStream();
			out.write(PacketFactory.errorPacket((byte) 0, refusal, Encodings.DEFAULT));
			out.flush();
			close(socket);
			return;
		}
		socket.setTcpNoDelay(true);
		socket.setSendBufferSize(outBufferSize);
		socket.setKeepAlive(keepAlive);
		if (keepAlive && keepAliveTime > 0 && socket.supportedOptions().contains(jdk.net.ExtendedSocketOptions.TCP_KEEPIDLE))
			socket.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPIDLE, Math.max(1, keepAliveTime / 1000));
		if (keepAlive && keepAliveInterval > 0 && socket.supportedOptions().contains(jdk.net.ExtendedSocketOptions.TCP_KEEPINTERVAL))
			socket.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPINTERVAL, Math.max(1, keepAliveInterval / 1000));
		ProtocolSession session = createSession(address + ":" + socket.getPort());
		synchronized (sessions) {
			sessions.add(session);
		}
		threads.execute(() -> {
			try {
				session.serve(socket);
			} finally {
				synchronized (sessions) {
					sessions.remove(session);
				}
			}
		});
	}

	private boolean isAllowed(String address) {
		if (StringUtils.isEmpty(allowedIpAddresses))
			return true;
		for (String allowed : allowedIpAddresses.split(","))
			if (StringUtils.matchesWildcard(address, allowed.trim(), true))
				return true;
		return false;
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (Exception ignore) {
			// the connection is gone already
		}
	}

	/**
	 * Whether a session may log in as the user: fewer than max_sessions sessions are logged in,
	 * and the user is one of them or fewer than max_users users are.
	 */
	boolean admitLogin(ProtocolSession session, String user) {
		int logged = 0;
		java.util.Set<String> loggedUsers = new java.util.HashSet<String>();
		for (ProtocolSession s : getSessions())
			if (s != session && s.getUser() != null) {
				logged++;
				loggedUsers.add(s.getUser());
			}
		return logged < maxSessions && (loggedUsers.contains(user) || loggedUsers.size() < maxUsers);
	}

	List<ProtocolSession> getSessions() {
		synchronized (sessions) {
			return new ArrayList<ProtocolSession>(sessions);
		}
	}

	long getSessionTimeout() {
		return sessionTimeout;
	}

	long getIdleTcpTimeout() {
		return idleTcpTimeout;
	}

	int getOutBufferSize() {
		return outBufferSize;
	}

	long getStartTime() {
		return startTime;
	}

	long getConnectionCount() {
		return connectionCount.get();
	}

	long getQuestionCount() {
		return questionCount.get();
	}

	void countQuestion() {
		questionCount.incrementAndGet();
	}
}
