package TelnoLin;

/**
 * A statement a back-end connection has prepared, with what it describes.
 */
public class Prepared {

	private final Statement statement;
	private final TableMetadata metadata;

	public Prepared(Statement statement, TableMetadata metadata) {
		this.statement = statement;
		this.metadata = metadata;
	}

	public Statement getStatement() {
		return statement;
	}

	public TableMetadata getMetadata() {
		return metadata;
	}
}
