package TelnoLin;

import java.util.Map;

/**
 * What a server gives a new session: whether it may use SSL and compression, the server's
 * settings, its transaction manager and its catalog.
 */
class SessionOptions {

	boolean sslEnabled;
	boolean compressionEnabled;
	Map<String, String> properties;
	TransactionManager transactionManager;
	SchemaCatalog catalog;
}
