package TelnoLin;

/**
 * Op parquetadoCreateParquet (sys_data POST): INSERT into a Parquet file. FileInsertCommand finds
 * the table's file (or names the one to make) and runs WriteRowsCommand on it.
 */
class ParquetInsertCommand extends FileInsertCommand {

    @Override
    protected Command insertHandler() {
        return new WriteRowsCommand();
    }

    /**
     * sys_data has no MERGE method, so the provider refuses UPDATE before this op runs.
     */
    @Override
    protected Command updateHandler() {
        return null;
    }

    /**
     * sys_data has no DELETE method, so the provider refuses DELETE before this op runs.
     */
    @Override
    protected Command deleteHandler() {
        return null;
    }

    @Override
    protected String getFileExtension() {
        return "parquet";
    }

    @Override
    protected String getMimeType() {
        return "application/vnd.apache.parquet";
    }

    /**
     * The table's name; in the batch insert modes (a new file per batch) followed by a unique id.
     */
    @Override
    protected String getBaseFileName(ActionContext context) throws ActionException {
        String table = ((AbstractStatement) context.getObject("query")).getTarget().getTable();
        Connection connection = (Connection) context.getObject("connection");
        boolean batch = StringUtils.contains(new String[] { "Batch", "FilePerBatch" }, connection.getProperty("InsertMode"), true);
        return batch ? table + "_" + StringUtils.newUniqueId() : table;
    }

    @Override
    public String getName() {
        return "parquetadoCreateParquet";
    }
}
