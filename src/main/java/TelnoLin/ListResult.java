package TelnoLin;

import java.util.List;

/**
 * The rows of a system table a SystemTableProvider lists: records with values under the
 * definitions' keys, as the columns they define.
 */
class ListResult extends ResultTable {

	ListResult(QueryContext context, List<ColumnRecord> records, ColumnDef[] columns) {
		super(ColumnDef.toColumns(columns, null, context.getStatement() == null ? null : context.getStatement().getTableName()),
				columns, records);
	}
}
