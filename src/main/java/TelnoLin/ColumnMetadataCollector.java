/*
 * Visitor that turns each visited column into a renumbered ColumnInfo and appends it to a list.
 * The builder alias is used as the table name, and hidden columns and filter-rejected pseudo
 * columns are dropped. With ignoreMissing, unknown columns become VARCHAR placeholders and
 * COLUMN_NOT_FOUND errors are flagged as suppressed. An exception while checking visibility is
 * stored as the last error instead of being thrown, and the column is still added.
 */
package TelnoLin;

/**
 * Used when visiting an expression to gather column metadata.
 *
 */
public class ColumnMetadataCollector implements QueryColumnVisitor {

	private Exception lastError;
	private ColumnList columns;
	private boolean isKeyed = false;
	private boolean ignoreMissing = false;
	private ColumnFilter filter;

	public ColumnMetadataCollector(boolean ignoreMissing) {
		columns = new ColumnList();
		this.ignoreMissing = ignoreMissing;
	}

	public void setKeyed(boolean value) {
		isKeyed = value;
	}

	public void setFilter(ColumnFilter filter) {
		this.filter = filter;
	}

	@Override
	public void visitColumn(SqlEngine svc, SqlBuilder builder, ColumnReference column, ColumnInfo value) {
		if (ignoreMissing) {
			String tableName = builder != null ? builder.getTableName() : "";
			String columnName = column.getColumnName();

			// The placeholder keeps the builder's table name, or "" without a builder, plus the
			// referenced column name.
			if (value == null) // Column is not found
				value = new ColumnInfo(-1, "", "", tableName, columnName, java.sql.Types.VARCHAR, 0, 2000, 0, 0, false,
						false, false, true, true, false, false, null, null, null);
		}

		String name = value.getTableName();
		String caption = value.getColumnName();

		// A builder alias replaces the column's own table name as the name passed to buildColumn.
		if (builder != null)
			name = builder.getAlias();

		// Non-table references skip both hidden checks and take their caption from the reference
		// itself.
		boolean hide = false;
		if (column instanceof TableColumnReference) {
			try {
				if (StringUtils.toBoolean(value.getProperty("IsPseudoColumn"), false)
						&& filter != null
						&& !filter.accepts(name, caption))
					hide = true;
				else if (value.isHidden())
					hide = true;
			} catch (Exception ex) {
				lastError = ex;
			}
		} else {
			caption = column.getCaption();
		}
		if (!hide) {
			// The index is the current count, so kept columns are numbered 0, 1, 2 with no gaps
			// left by hidden ones.
			columns.add(buildColumn(columns.count(), value, name, caption));
		}
	}

	@Override
	public void onError(SqlEngine svc, SqlBuilder builder, ColumnReference column, ActionException e,
			boolean[] suppress) {
		// The flag is written through the one-element array so the caller can read it back.
		if (ignoreMissing
				&& StringUtils.isEqual(ErrorUtils.getErrorCode((ErrorFactory) null, (Throwable) e), "COLUMN_NOT_FOUND")) {
			suppress[0] = true;
		}
	}

	public ColumnList getColumns() {
		return columns;
	}

	public Exception getError() {
		return lastError;
	}

	private ColumnInfo buildColumn(int index, ColumnInfo value, String name, String caption) {
		// Keyed mode marks every column as a key and clears the unique and computed flags. Other
		// attributes are copied unchanged.
		if (isKeyed)
			return ColumnInfo.describe(index, value.getCatalog(), value.getSchema(), value.getTableName(), name, caption, caption,
					value.getDataType(), value.getFlags(), value.getLength(), value.getPrecision(), value.getScale(), value.isReadOnly(),
					value.isAutoIncrement(), value.isHidden(), true, value.isNullable(), false, false, value.getDefaultValue(),
					value.getDescription(), ColumnTypeInfo.from(value));
		else
			return ColumnInfo.describe(index, value.getCatalog(), value.getSchema(), value.getTableName(), name, caption, caption,
					value.getDataType(), value.getFlags(), value.getLength(), value.getPrecision(), value.getScale(), value.isReadOnly(),
					value.isAutoIncrement(), value.isHidden(), value.isKey(), value.isNullable(), value.isUnique(), value.isComputed(),
					value.getDefaultValue(), value.getDescription(), ColumnTypeInfo.from(value));
	}

}
