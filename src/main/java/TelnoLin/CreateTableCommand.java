/*
 * Builds one ColumnInfo per input column and resolves the target file from the connection's URI.
 * It then writes a Parquet file that has the schema and no rows. For a remote URI, that file is
 * uploaded through a FileWriteJob, and the temporary local copy is then deleted. Errors other than
 * ActionException are wrapped before they leave execute.
 */
package TelnoLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Op parquetadoCreateTable (sys_tables POST): CREATE TABLE makes the table's Parquet file, named
 * after the table, in the folder of URI (the folder that holds it, when URI names a file): its
 * schema from the columns (ParquetUtils.toParquetSchema) and no rows. A remote file is written
 * locally first and then uploaded.
 */
class CreateTableCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        Connection connection = (Connection) context.getObject("connection");
        ColumnRecord in = context.getInputs();
        String table = in.get("table");
        // The count of columnname values sets the number of columns. The other inputs for each
        // column are read at the same index i.
        ColumnInfo[] columns = new ColumnInfo[in.countValues("columnname")];
        for (int i = 0; i < columns.length; i++) {
            int type = TypeUtil.sqlTypeCode(in.get("rsbdatatype", i));
            int size = StringUtils.toInt(in.get("columnsize", i), 0);
            // a DECIMAL's size is its precision
            int precision = size > 0 ? size : 38;
            columns[i] = new ColumnInfo(i, null, null, table, in.get("columnname", i), type, 0, size,
                    StringUtils.toInt(in.get("scale", i), 0), precision, false, false, false,
                    StringUtils.toBoolean(in.get("isnullable", i), true), false, StringUtils.toBoolean(in.get("iskey", i), false),
                    false, null, null, null);
        }
        ColumnRecord record = context.getParameters();
        PathUtil.configure(context, record, connection);
        String base = PathUtil.buildUri(connection, null);
        // When the base is a folder, the file goes inside it; otherwise it goes beside the file
        // the base names. For example, base .../data/t1.parquet and table t2 give
        // .../data/t2.parquet.
        String uri = PathUtil.joinWithSlash(PathUtil.isDirectory(base) ? base : PathUtil.getParentPath(base), table + ".parquet");
        boolean remote = PathUtil.isRemoteSource(uri);
        // A remote target is first written to a file in the temp directory with a unique suffix,
        // so two creates of the same table never share a local path. A local target is written in
        // place.
        String path = remote ? StringUtils.combinePath(StringUtils.getTempDirectory(), table + ".parquet") + "_" + StringUtils.newUniqueId()
                : StringUtils.normalizePath(uri);
        try {
            // Only a local target is checked for an existing file. A remote target is not checked
            // here.
            if (!remote && new File(path).exists())
                throw Messages.operationError("The file {0} of the table [{1}] is there already.", path, table);
            MessageSchema schema = ParquetUtils.toParquetSchema(columns);
            // Closing the writer at once leaves a file that has the schema and no rows.
            new ParquetFileWriter(path, new ParquetRowWriter(schema, new TypeConverter()), null).close();
            if (remote) {
                FileWriteJob job = new FileWriteJob(context, record, uri);
                FileWriter writer = job.getWriter();
                try (InputStream content = new FileInputStream(path)) {
                    // The local file's bytes are streamed to the remote URI, and the writer is
                    // closed even when the write throws.
                    writer.write(new WriteSpec(job.getColumns(), job.getFormat()), content);
                } finally {
                    writer.close();
                }
            }
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        } finally {
            // The temporary copy is removed whether the upload succeeded or failed.
            if (remote)
                StringUtils.deleteFile(path);
        }
    }

    @Override
    public String getName() {
        return "parquetadoCreateTable";
    }
}
