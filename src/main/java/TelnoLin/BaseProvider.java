package TelnoLin;

import java.sql.Driver;

/**
 * The provider of the server's databases: a session reads a database through a connection of the
 * driver, opened with the database's connection string for the session's user.
 */
class BaseProvider extends AbstractProvider {

	private final SchemaCatalog catalog;
	private final Driver engine;

	BaseProvider(SchemaCatalog catalog, Driver engine) {
		this.catalog = catalog;
		this.engine = engine;
	}

	@Override
	AbstractConnection connect(String schemaName, MySqlConnection session) throws Exception {
		AbstractConnection c = new DriverConnection(engine, catalog.getSchema(schemaName).getConnectionString(), session.getUser());
		c.open();
		return c;
	}
}
