package TelnoLin;

import java.util.regex.Pattern;

/**
 * Op parquetadoListTables (sys_tables GET): each Parquet file under the URI is a table, named by
 * its file name without the extension. The TableName input filters by a pattern (% and _).
 */
class ListTablesCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        Connection connection = (Connection) context.getObject("connection");
        String pattern = context.getProperty("TableName");
        Pattern filter = StringUtils.isEmpty(pattern) ? null : Pattern.compile(likeToRegex(pattern),
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        FileWriteJob job = FileTransferUtil.createFileSource(context, ColumnRecordFactory.create());
        for (WriteSpec file : FileTransferUtil.listFiles(job, false)) {
            String table = FileSystemUtil.tableName(file.getFileName());
            if (filter != null && !filter.matcher(table).matches())
                continue;
            context.set("TableName", table);
            context.set("TableType", "TABLE");
            context.set("BaseCatalogName", connection.getCatalog());
            context.set("BaseSchemaName", connection.getSchema());
            context.set("other:uri", file.getUri());
            // In the Relational data model a file's table is the root of its child tables.
            context.set("other:rootTableName", table);
            context.commit();
        }
    }

    private static String likeToRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        return regex.toString();
    }

    @Override
    public String getName() {
        return "parquetadoListTables";
    }
}
