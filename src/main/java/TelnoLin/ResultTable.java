package TelnoLin;

import java.util.Vector;

/**
 * A result InformationSchemaProvider builds, of a schema: records (ColumnRecord) with values under
 * the definitions' keys, or the rows of a query the definitions describe.
 */
class ResultTable extends QueryResult {

	ResultTable(String schema, ColumnDef[] columns, Vector rows) {
		this(ColumnDef.toColumns(columns, schema, null), columns, rows);
	}

	ResultTable(ColumnInfo[] columns, ColumnDef[] defs, java.util.List<?> rows) {
		super(columns, ColumnDef.toRows(columns, defs, rows), -1);
	}

	ResultTable(String schema, ColumnDef[] columns, QueryResult result) {
		super(ColumnDef.toColumns(columns, schema, null), result.getRows(), -1);
	}
}
