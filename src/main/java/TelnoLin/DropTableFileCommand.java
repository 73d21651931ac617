package TelnoLin;

import java.io.File;

/**
 * Op parquetadoDropTable (sys_tables DELETE): DROP TABLE deletes the table's Parquet file (its
 * other:uri). Deleting remote files waits for their storage providers.
 */
class DropTableFileCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        String table = context.getProperty("table");
        String uri = QueryUtils.getTableAttributes(context, table, true).get("other:uri");
        if (PathUtil.isRemoteSource(uri))
            throw Messages.operationError("Dropping the table [{0}] is not available for {1}.", table, uri);
        File file = new File(uri);
        if (!file.isFile() || !file.delete())
            throw Messages.operationError("The file {0} of the table [{1}] could not be deleted.", uri, table);
    }

    @Override
    public String getName() {
        return "parquetadoDropTable";
    }
}
