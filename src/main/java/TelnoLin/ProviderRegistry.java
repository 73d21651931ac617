package TelnoLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The server's providers: named ones ("ProviderBase", that of the databases) and those that give
 * the tables of INFORMATION_SCHEMA, in the order they were added.
 */
class ProviderRegistry {

	private final Hashtable<String, AbstractProvider> named = new Hashtable<String, AbstractProvider>();
	private final List<AbstractProvider> providers = new ArrayList<AbstractProvider>();

	synchronized void register(String name, AbstractProvider provider) {
		named.put(name, provider);
	}

	synchronized AbstractProvider get(String name) {
		return named.get(name);
	}

	synchronized void addProvider(AbstractProvider provider) {
		providers.add(provider);
	}

	synchronized List<AbstractProvider> getProviders() {
		return new ArrayList<AbstractProvider>(providers);
	}

	/**
	 * The provider of a schema: for INFORMATION_SCHEMA, the system tables the added providers
	 * give; for a database, "ProviderBase".
	 */
	AbstractProvider createProvider(Schema schema) throws Exception {
		if (!"INFORMATION_SCHEMA".equalsIgnoreCase(schema.getName()))
			return get("ProviderBase");
		return new AbstractProvider() {
			@Override
			AbstractConnection connect(String schemaName, MySqlConnection session) throws Exception {
				AbstractConnection c = new SystemConnection(session, getProviders());
				c.open();
				return c;
			}
		};
	}
}
