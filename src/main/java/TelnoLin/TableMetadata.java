package TelnoLin;

/**
 * What a prepared statement describes (PacketFactory.metadataPackets): its id, the definitions of
 * its parameters and of its result's columns.
 */
public class TableMetadata {

	private final int statementId;
	private final FieldDefinition[] parameters;
	private final FieldDefinition[] columns;

	public TableMetadata(int statementId, FieldDefinition[] parameters, FieldDefinition[] columns) {
		this.statementId = statementId;
		this.parameters = parameters;
		this.columns = columns;
	}

	public int getStatementId() {
		return statementId;
	}

	public int getParameterCount() {
		return parameters.length;
	}

	public FieldDefinition getParameter(int index) {
		return parameters[index];
	}

	public int getColumnCount() {
		return columns.length;
	}

	public FieldDefinition getColumn(int index) {
		return columns[index];
	}
}
