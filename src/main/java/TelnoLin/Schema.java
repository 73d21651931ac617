package TelnoLin;

/**
 * A schema of the server's catalog: its name, the provider that serves it and, for a database,
 * the connection string of the driver's connection to it. The schema without a name given is
 * INFORMATION_SCHEMA.
 */
class Schema {

	private final String name;
	private AbstractProvider provider;
	private String connectionString;

	Schema() {
		this("INFORMATION_SCHEMA");
	}

	Schema(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	AbstractProvider getProvider() {
		return provider;
	}

	void setProvider(AbstractProvider provider) {
		this.provider = provider;
	}

	String getConnectionString() {
		return connectionString;
	}

	void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}
}
