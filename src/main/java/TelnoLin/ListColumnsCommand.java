package TelnoLin;

/**
 * Op parquetadoListColumns (sys_tablecolumns GET): the columns of each table that the TableName
 * input names (a pattern, % and _; every table when it is empty), as the connection's data model
 * reads them from the footer of the table's file (see RowReadPool). One item per column, with the
 * attributes that ScriptedConnection.buildColumns reads back.
 */
class ListColumnsCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        Connection connection = (Connection) context.getObject("connection");
        TableInfo[] tables;
        try {
            tables = connection.getProvider().getTables(context.getProperty("CatalogName"), context.getProperty("SchemaName"),
                    context.getProperty("TableName"), null);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
        for (TableInfo table : tables) {
            String uri = table.getProperty("other:uri");
            if (uri == null)
                continue;
            // The data models take the table from the "table" input.
            ColumnRecord inputs = ColumnRecordFactory.copy(context.getInputs());
            inputs.set("table", table.getTable());
            FileDownloader downloader = DownloaderFactory.create(uri, connection);
            String path = downloader.download(context);
            try {
                for (ResultRow column : new ParquetFileReader(path).readRowsTo(path, context.child(inputs, null), table.getTable()))
                    // A Relational child table's plan also holds its root table's _id.
                    if (column.getTable() == null || column.getTable().equalsIgnoreCase(table.getTable()))
                        output(context, table.getTable(), column);
            } finally {
                downloader.release();
            }
        }
    }

    private static void output(ActionContext context, String table, ResultRow column) throws ActionException {
        context.set("TableName", table);
        context.set("ColumnName", column.getName());
        context.set("DataTypeName", TypeUtil.typeNameOf(column.getSqlType()));
        if (column.getColumnSize() >= 0)
            context.set("ColumnSize", String.valueOf(column.getColumnSize()));
        if (column.getPrecision() >= 0) {
            context.set("NumericPrecision", String.valueOf(column.getPrecision()));
            context.set("NumericScale", String.valueOf(column.getScale()));
        }
        context.set("IsNullable", String.valueOf(column.isNullable()));
        context.set("IsKey", String.valueOf(column.isKey()));
        if (!StringUtils.isEmpty(column.getReferences()))
            context.set("References", column.getReferences());
        context.commit();
    }

    @Override
    public String getName() {
        return "parquetadoListColumns";
    }
}
