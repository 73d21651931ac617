/*
 * Drops a table's Parquet file, which is found at the table's other:uri attribute. A remote file
 * is removed through a FileWriteJob's writer and a local one through java.io.File. A missing file
 * or a failed delete raises the same operation error.
 */
package TelnoLin;

import java.io.File;

/**
 * Op parquetadoDropTable (sys_tables DELETE): DROP TABLE deletes the table's Parquet file (its
 * other:uri); a remote one through its storage provider's writer.
 */
class DropTableFileCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        String table = context.getProperty("table");
        String uri = QueryUtils.getTableAttributes(context, table, true).get("other:uri");
        if (PathUtil.isRemoteSource(uri)) {
            ColumnRecord record = context.getParameters();
            PathUtil.configure(context, record, (Connection) context.getObject("connection"));
            FileWriteJob job = new FileWriteJob(context, record, uri);
            FileWriter writer = job.getWriter();
            try {
                WriteSpec spec = new WriteSpec(job.getType(), job.getFileName());
                // A path that is not a file, such as a folder or nothing at all, is refused before
                // removeItem is tried.
                if (writer.status(spec).kind != FileStatus.Kind.FILE)
                    throw Messages.operationError("The file {0} of the table [{1}] could not be deleted.", uri, table);
                writer.removeItem(spec);
            } finally {
                // The writer is closed even when the status check or the removal throws.
                writer.close();
            }
            return;
        }
        File file = new File(uri);
        if (!file.isFile() || !file.delete())
            throw Messages.operationError("The file {0} of the table [{1}] could not be deleted.", uri, table);
    }

    @Override
    public String getName() {
        return "parquetadoDropTable";
    }
}
