/*
 * Runs a remoting server that speaks the MySQL protocol. setOption maps named options onto server
 * setters and the ServerSettings store. createSession reads that store when it configures each new
 * connection. getVariables builds the values reported for server variables from the same settings
 * and the session timeout. registerSystemTables adds the metadata providers and makes sure the
 * INFORMATION_SCHEMA and mysql schemas exist.
 */
package TelnoLin;

public class MySqlServer extends RemotingServer implements ServerService {
	
	/**
	 * The MySQL version the server reports to clients.
	 */
	static final String VERSION = "5.7.44";

	private ServerSettings config = new ServerSettings(new NoOpListener());
	
	/**
	 * Repeated calls return at once through the stopped flag. The transaction manager is shut down
	 * before the server stops, and the flag is set only after both steps return.
	 */
	@Override
	public void stop() throws Exception {
        if (stopped) return;

        if (transactionManager != null) {
            transactionManager.shutdown();
        }

        // stop the server
        stopServer();

        stopped = true;
    }

    /**
     * Gives ServerSettings a listener that discards every event, so this class reacts to no
     * setting change.
     */
    class NoOpListener implements SettingsListener {
        private NoOpListener() {}

        @Override
        public void onEvent(String key, String message) {}
    }
	
	public MySqlServer() {
		super("MySQL");
	}

    /**
     * Keys match without regard to case, and each value is cast to the type its setter needs, so
     * an option given with the wrong type throws ClassCastException.
     */
    @Override
    public void setOption(String key, Object value) throws Exception {
        if (StringUtils.equalsIgnoreCase("ListeningPort", key)) {
            setListeningPort((((Integer) value).intValue()));
        } else if (StringUtils.equalsIgnoreCase("SSLAuthenticateClients", key)) {
            setSslAuthenticateClients((Boolean) value);
        } else if (StringUtils.equalsIgnoreCase("KeepAlive", key)) {
            setKeepAlive((Boolean) value);
        } else if (StringUtils.equalsIgnoreCase("KeepAliveTime", key)) {
            setKeepAliveTime((((Integer) value).intValue()));
            // Setting a keep-alive time also switches keep-alive on.
            setKeepAlive(true);
        } else if (StringUtils.equalsIgnoreCase("KeepAliveInterval", key)) {
            setKeepAliveInterval((((Integer) value).intValue()));
        } else if (StringUtils.equalsIgnoreCase("MaxConnections", key)) {
            setMaxConnections((((Integer) value).intValue()));
            // The connection limit is also kept as a string in config, where getVariables reads it
            // back for max_connections.
            config.set(ServerSettings.MAX_CONNECTIONS, value + "");
        } else if (StringUtils.equalsIgnoreCase("MaxThreads", key)) {
            setMaxThreads((((Integer) value).intValue()));
        } else if (StringUtils.equalsIgnoreCase("SessionTimeout", key)) {
            // Both timeouts go through their string form to StringUtils.toLong, which is given
            // 7200000 or 10000 as the fallback value.
            setSessionTimeout(StringUtils.toLong(value.toString(), 7200000L));
        } else if (StringUtils.equalsIgnoreCase("IdleTcpTimeout", key)) {
            setIdleTcpTimeout(StringUtils.toLong(value.toString(), 10000L));
        } else if (StringUtils.equalsIgnoreCase(key, "max_sessions")) {
            setMaxSessions((((Integer) value).intValue()));
            config.set(ServerSettings.MAX_SESSIONS, value + "");
        } else if (StringUtils.equalsIgnoreCase(key, "max_users")) {
            setMaxUsers((((Integer) value).intValue()));
        } else if (StringUtils.equalsIgnoreCase(key, "max_databases")) {
            setMaxDatabases((((Integer) value).intValue()));
        } else if (StringUtils.equalsIgnoreCase(key,  "allowed_ipaddresses")) {
        	setAllowedIpAddresses((String) value);
        } else if (StringUtils.equalsIgnoreCase(key,  "OutBufferSize")) {
        	setOutBufferSize((((Integer) value).intValue()));
        } else if (StringUtils.equalsIgnoreCase(key,  "SslCipherSuites")) {
        	setSslCipherSuites((String) value);
        } else if (StringUtils.equalsIgnoreCase(key,  "SslProtocols")) {
        	setSslProtocols((((Integer) value).intValue()));
        } else if (StringUtils.equalsIgnoreCase(key,  "DynamicIPBlocking")) {
        	setDynamicIpBlocking((Boolean) value);
        } else if (config.has(key) && value != null) {
            config.set(key, value + "");
        } else {
            super.reportUnsupportedOption(key + "=" + value);
        }
    }

    @Override
    public void checkLicense(String cat, String desc) throws Exception {
        // Only these five category codes pass; any other, including null, throws with the given
        // description in the message.
        if (!"PRO".equals(cat)
                && !"ENT".equals(cat)
                && !"SRRF".equals(cat)
                && !"1SRV".equals(cat)
                && !"NXRF".equals(cat))
            throw ExceptionWrapper.create(
                new ErrorFactory(
                    MessageCatalog.format(
                        "The MySQL Remoting feature is only available with a server license of the {0}.",
                        new Object[]{desc})));
    }

    @Override
    protected ProtocolSession createSession(String name) {
        ProtocolSession session = new MySqlConnection(this, name, engine, providerRegistry);
        SessionOptions options = new SessionOptions();
        // SSL is offered only when the setting allows it (default true) and an SSL context exists.
        // Compression stays off unless the setting turns it on.
        options.sslEnabled = 
        	config.getBoolean(ServerSettings.SSL_ENABLED, true)
            && getSslContext() != null;

        options.compressionEnabled =
        	config.getBoolean(ServerSettings.COMPRESSION_ENABLED, false);

        options.properties = config.getProperties();
        options.transactionManager = transactionManager;
        options.catalog = catalog;
        session.configure(options);

        return session;
    }
	
    /**
     * The server's variables (SHOW VARIABLES, SELECT @@name), the same for every scope: a
     * session's SET changes its own values only.
     */
    public VariableStore getVariables(String scope) {
        // Converts the timeout from milliseconds to seconds, so 7200000 is reported as "7200" for
        // both wait_timeout and interactive_timeout.
        String timeout = String.valueOf(getSessionTimeout() / 1000);
        String[][] values = { { "version", VERSION }, { "version_comment", getDriverName() }, { "protocol_version", "10" },
                { "max_allowed_packet", String.valueOf(PacketFactory.maxPacketSize) },
                { "max_connections", config.getProperties().get(ServerSettings.MAX_CONNECTIONS) },
                { "wait_timeout", timeout }, { "interactive_timeout", timeout }, { "net_write_timeout", "60" },
                { "autocommit", "ON" }, { "auto_increment_increment", "1" }, { "character_set_client", "utf8" },
                { "character_set_connection", "utf8" }, { "character_set_results", "utf8" }, { "character_set_server", "utf8" },
                { "collation_connection", "utf8_general_ci" }, { "collation_server", "utf8_general_ci" }, { "sql_mode", "" },
                { "tx_isolation", "REPEATABLE-READ" }, { "transaction_isolation", "REPEATABLE-READ" }, { "tx_read_only", "OFF" },
                { "transaction_read_only", "OFF" }, { "lower_case_table_names", "1" }, { "time_zone", "SYSTEM" },
                { "system_time_zone", java.util.TimeZone.getDefault().getID() }, { "init_connect", "" },
                { "have_ssl", getSslContext() == null ? "DISABLED" : "YES" } };
        // Each call builds a fresh store from the table above.
        VariableStore variables = new VariableStore();
        for (String[] v : values)
            variables.setValue(v[0], v[1]);
        return variables;
    }

    /**
     * The base provider is registered before the MySQL-specific ones are added. INFORMATION_SCHEMA
     * is created before the mysql schema, which reuses its provider.
     */
    public void registerSystemTables() {
        providerRegistry.register(
            "ProviderBase",
            new BaseProvider(catalog, engine));
        providerRegistry.addProvider(new MySqlVariablesProvider(this));
        providerRegistry.addProvider(new MySqlStatusProvider(this));
        providerRegistry.addProvider(new MySqlProcessListProvider(this));
        providerRegistry.addProvider(new MySqlCharsetProvider(this));
        providerRegistry.addProvider(new MySqlCollationProvider(this));

        if (catalog.getSchema("INFORMATION_SCHEMA") == null) {
            Schema iSchema = new Schema();
            try {
				iSchema.setProvider(providerRegistry.createProvider(iSchema));
			} catch (Exception e) {
				// The schema setup cannot throw checked exceptions here, so any failure is
				// rethrown unchecked with the original as its cause.
				throw new RuntimeException(StringUtils.getMessage(e), e);
			}
            catalog.addSchema(iSchema);
        }

        // the mysql schema shares the provider of INFORMATION_SCHEMA
        if (catalog.getSchema("mysql") == null) {
            Schema mSchema = new Schema("mysql");
            mSchema.setProvider(catalog.getSchema("INFORMATION_SCHEMA").getProvider());
            catalog.addSchema(mSchema);
        }
    }

}
