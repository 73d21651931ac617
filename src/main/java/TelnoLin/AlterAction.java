package TelnoLin;

/**
 * What an ALTER TABLE does, and to which columns.
 */
public class AlterAction {
	private final AlterType alterType;
	private final ColumnDefinitionList<ColumnDefinition> columns;

	public AlterAction(AlterType alterType, ColumnDefinitionList<ColumnDefinition> columns) {
		this.alterType = alterType;
		this.columns = columns;
	}

	public AlterType getAlterType() {
		return alterType;
	}

	public ColumnDefinitionList<ColumnDefinition> getColumns() {
		return columns;
	}
}
