package TelnoLin;

/**
 * A database of the server, with the session's connection to it.
 */
class CatalogEntry {

	final String name;
	final AbstractConnection metadata;

	CatalogEntry(String name, AbstractConnection metadata) {
		this.name = name;
		this.metadata = metadata;
	}
}
