/*
 * Writes action results as rows through the JsonPageWriter base. buildResultSet turns a file's
 * schema tree into result rows. execute writes one record's child nodes into the current page,
 * sends a full page on and enforces the row limit after each record.
 */
package TelnoLin;

import java.util.ArrayList;

class QueryExecutor extends JsonPageWriter {
	
	QueryExecutor(ActionContext context, int formatId, boolean sendPicture, ServerOptions options) throws ActionException {
		super(context, formatId, sendPicture, options);
	}

	/**
	 * Every top-level child of the schema tree is cast to RowGroup and added at depth 0 under its
	 * own name.
	 */
	@Override
	public ArrayList<ResultRow> buildResultSet(String query, String query2, FileMetaData md) throws ActionException {
		RowGroup rootGroup = new RowGroup();
		addSchemaChildren(rootGroup, md, 1, md.schema.size());
		ResultSetBuilder resultSet = new ResultSetBuilder(query2, this.level, this.nullable);
		for (int i = 0; i < rootGroup.children.size(); i++) {
			RowGroup group = (RowGroup) rootGroup.children.get(i);
			resultSet.addNode(group.name, group, 0);
		}
		return resultSet.build();
	}

	/**
	 * Only params[0] is read. The limit check comes after the page rotation, so a full page is
	 * already pushed before the limit error is thrown.
	 */
	@Override
	public void execute(Arguments.Argument[] params) throws ActionException {
		PlanNode query = convertRecord(params[0]);
		if (this.pageOfRows == null) {
			this.pageOfRows = fetchPage(this.context, this.pageBuffer);
		}
		// options.reset counts the record's row, which isExceeded below checks against the limit.
		this.options.reset();
		DocumentRowWriter writer = new DocumentRowWriter(this.pageOfRows, this.level, this.nullable, this.valueFormatter);
		ArrayList rows = query.children;
		for (int i = 0; i < rows.size(); i++) {
			PlanNode row = (PlanNode) rows.get(i);
			writer.writeNode(row.name, row, 0);
		}
		// 満杯になったページを送り出し、新しいページを取得する
		if (this.pageOfRows.isFull()) {
			pushPage(this.context, this.pageBuffer, this.pageOfRows);
			this.pageOfRows = fetchPage(this.context, this.pageBuffer);
		}
		if (this.options.isExceeded()) {
			throw JsonPageWriter.newLimitError();
		}
	}
}
