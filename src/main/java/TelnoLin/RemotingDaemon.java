/*
 * Parses the command-line options into a map, answers help and version at once, and otherwise
 * builds a MySqlServer from the same arguments. It passes the server's licence check, then either
 * tests a connection or runs the server until it stops. Every failure, thrown anywhere in run,
 * ends as a printed message and exit status 1.
 */
package TelnoLin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The command that starts the MySQL remoting server over the driver. Options (each as -name or
 * --name): help, version and license answer at once; database (default parquet), user, password,
 * connection (the driver's connection string, required), port (3306), maxc (25 connections),
 * session-timeout (seconds, 20), logfile, verbosity (1) and test [database] set the server up.
 * The server starts only past its licence check.
 */
public final class RemotingDaemon {

	/**
	 * Each entry holds the option name, its argument text for help, and its help text; options()
	 * accepts only these names.
	 */
	private static final String[][] OPTIONS = { { "help", "", "Display this help and exit." },
			{ "database", " <name>", "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line." },
			{ "user", " <name>", "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access." },
			{ "password", " <password>", "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored." },
			{ "connection", " <string>", "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file." },
			{ "port", " <port>", "The port number to use to listen for TCP/IP connections. The default is 3306." },
			{ "maxc", " <count>", "The maximum number of allowed TCP/IP connections. The default value is 25 connections." },
			{ "session-timeout", " <seconds>", "The session timeout time in seconds. The default is 20." },
			{ "logfile", " <path>", "The path of the logfile." },
			{ "verbosity", " <level>", "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1." },
			{ "test", " [database]", "The database to test the connection with. If this property is not specified, the default database is used." },
			{ "version", "", "Displays the version of the driver." },
			{ "license", "", "Installs the license on this machine. This option will prompt you for the type of license and other details." } };

	/**
	 * Options that take no value, except that test may take one.
	 */
	private static final List<String> FLAGS = Arrays.asList("help", "version", "license", "test");

	private RemotingDaemon() {
	}

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * Runs the command; the exit status: 0 after help, version, a test or the server's end, 1 on
	 * a failure.
	 */
	static int run(String[] args) {
		try {
			Map<String, String> options = options(args);
			if (options.containsKey("help")) {
				for (String[] o : OPTIONS)
					System.out.println(String.format("  -%-28s %s", o[0] + o[1], MessageCatalog.format(o[2])));
				return 0;
			}
			if (options.containsKey("version")) {
				System.out.println(cdata.jdbc.parquet.ParquetDriver.NAME + " " + new cdata.jdbc.parquet.ParquetDriver().getMajorVersion()
						+ "." + new cdata.jdbc.parquet.ParquetDriver().getMinorVersion());
				return 0;
			}
			// The refusal is thrown to the outer catch, which prints it and returns 1.
			if (options.containsKey("license"))
				throw InstallLicenseCommand.refusal("a server license");
			MySqlServer server = configure(args);
			String category = null; // no licence is installed: coreInstallLicense refuses every request
			try {
				server.checkLicense(category, server.getDriverName());
			} catch (Exception e) {
				// A failed check prints both lines and returns 1 before anything listens.
				System.err.println(MessageCatalog.format("The remoting daemon can not be started."));
				System.err.println(StringUtils.getMessage(e));
				return 1;
			}
			if (options.containsKey("test")) {
				// An empty test value (plain -test) falls back to the database option, or
				// "parquet" without one.
				Schema schema = server.catalog.getSchema(StringUtils.isEmpty(options.get("test")) ? database(options) : options.get("test"));
				if (schema == null)
					throw new QueryException("1049", MessageCatalog.format("Unknown database '{0}'.", options.get("test")));
				// The test opens and closes one driver connection with the schema's connection
				// string; the server never listens.
				AbstractConnection c = new DriverConnection(server.engine, schema.getConnectionString(), options.get("user"));
				c.open();
				c.close();
				System.out.println(MessageCatalog.format("Test connection successful."));
				return 0;
			}
			// startServer only starts the accept thread; awaitStop joins it, so run blocks until
			// the listener closes.
			server.startServer();
			System.out.println(MessageCatalog.format("{0} remoting server starts.", server.getDriverName()));
			System.out.println(MessageCatalog.format("Local port: {0}.", server.getLocalPort()));
			server.awaitStop();
			return 0;
		} catch (Exception e) {
			System.err.println(StringUtils.getMessage(e));
			return 1;
		}
	}

	/**
	 * The server the options describe, with the system schemas and the database; not started.
	 */
	static MySqlServer configure(String[] args) throws Exception {
		// The arguments are parsed again here, so configure can also be called on its own.
		Map<String, String> options = options(args);
		String connection = options.get("connection");
		if (StringUtils.isEmpty(connection))
			throw new QueryException("", MessageCatalog.format("The connection string must be specified."));
		MySqlServer server = new MySqlServer();
		// A port or maxc that isn't a number throws NumberFormatException, which run reports with
		// status 1.
		server.setOption("ListeningPort", Integer.valueOf(options.getOrDefault("port", "3306")));
		server.setOption("MaxConnections", Integer.valueOf(options.getOrDefault("maxc", "25")));
		// Seconds become milliseconds, e.g. 20 gives 20000.
		server.setOption("SessionTimeout", StringUtils.toLong(options.get("session-timeout"), 20) * 1000);
		if (options.containsKey("logfile"))
			server.setOption("Logfile", options.get("logfile"));
		if (options.containsKey("verbosity"))
			server.setOption("Verbosity", options.get("verbosity"));
		// addDatabase gets its provider from what registerSystemTables registers, so this call
		// must come first.
		server.registerSystemTables();
		server.addDatabase(database(options), connection);
		if (options.containsKey("user"))
			server.addUser(options.get("user"), options.get("password"));
		return server;
	}

	private static String database(Map<String, String> options) {
		return options.getOrDefault("database", "parquet");
	}

	/**
	 * The options by name: help, version and license take no value, test an optional one, the
	 * others the word after them.
	 */
	private static Map<String, String> options(String[] args) throws Exception {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			// One or two leading dashes are stripped and the name lowercased, so "--PORT" and
			// "-port" both give "port".
			String name = args[i].replaceFirst("^--?", "").toLowerCase(Locale.ROOT);
			boolean known = false;
			for (String[] o : OPTIONS)
				known |= o[0].equals(name);
			// A known name without a dash, such as a bare "port", is refused too.
			if (!known || !args[i].startsWith("-"))
				throw new QueryException("", MessageCatalog.format("The option '{0}' is not supported.", args[i]));
			// For "-test mydb", test takes "mydb"; for "-test -port 1", test gets "" and -port is
			// read next.
			boolean value = !FLAGS.contains(name) || (name.equals("test") && i + 1 < args.length && !args[i + 1].startsWith("-"));
			// A value option takes the next word even if it starts with a dash; at the end of the
			// arguments it gets "".
			options.put(name, value && i + 1 < args.length ? args[++i] : "");
		}
		return options;
	}
}
