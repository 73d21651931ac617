package TelnoLin;

/**
 * Op parquetadoListTables (sys_tables GET): each Parquet file under the URI is a table, named by
 * its file name without the extension. The TableName input filters by a pattern (% and _).
 */
class ListTablesCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        Connection connection = (Connection) context.getObject("connection");
        String pattern = context.getProperty("TableName");
        FileWriteJob job = FileTransferUtil.createFileSource(context, ColumnRecordFactory.create());
        boolean relational = StringUtils.equalsIgnoreCase("Relational", connection.getProperty("DataModel"));
        for (WriteSpec file : FileTransferUtil.listFiles(job, false)) {
            String table = FileSystemUtil.tableName(file.getFileName());
            // In the Relational data model a file's table is the root of its child tables.
            for (String name : relational ? tablesOf(context, connection, file.getUri(), table) : java.util.List.of(table)) {
                if (!StringUtils.isEmpty(pattern) && !LikeFilter.likeMatch(pattern, name))
                    continue;
                context.set("TableName", name);
                context.set("TableType", "TABLE");
                context.set("BaseCatalogName", connection.getCatalog());
                context.set("BaseSchemaName", connection.getSchema());
                context.set("other:uri", file.getUri());
                context.set("other:rootTableName", table);
                context.commit();
            }
        }
    }

    /**
     * The Relational data model's tables of a file (see TableQuery.listNames): the root table when
     * the file has plain columns, and "root.list" for each top-level list of groups.
     */
    private static java.util.List<String> tablesOf(ActionContext context, Connection connection, String uri, String table)
            throws ActionException {
        FileDownloader downloader = DownloaderFactory.create(uri, connection);
        String path = downloader.download(context);
        try {
            return new ParquetFileReader(path).expandPaths(table);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        } finally {
            downloader.release();
        }
    }

    @Override
    public String getName() {
        return "parquetadoListTables";
    }
}
