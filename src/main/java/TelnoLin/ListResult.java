package TelnoLin;

import java.util.List;

/**
 * The rows of a system table a SystemTableProvider lists: records with values under the
 * definitions' keys, as the columns they define.
 */
class ListResult extends QueryResult {

	ListResult(QueryContext context, List<ColumnRecord> records, ColumnDef[] columns) {
		this(ColumnDef.toColumns(columns, null, context.getStatement() == null ? null : context.getStatement().getTableName()),
				columns, records);
	}

	private ListResult(ColumnInfo[] columns, ColumnDef[] defs, List<ColumnRecord> records) {
		super(columns, ColumnDef.toRows(columns, defs, records), -1);
	}
}
