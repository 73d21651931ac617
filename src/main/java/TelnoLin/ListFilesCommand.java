package TelnoLin;

/**
 * Op parquetadoListFiles (ListFiles.rsb): lists the Parquet files under Path (relative to the
 * URI) whose names match Mask, with their sizes in bytes (an item attribute beside the outputs
 * ListFiles.rsb declares).
 */
class ListFilesCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        FileWriteJob base = FileTransferUtil.createFileSource(context, ColumnRecordFactory.create());
        String path = context.getProperty("Path");
        FileWriteJob job = StringUtils.isEmpty(path) ? base
                : new FileWriteJob(context, base.getOptions(), PathUtil.joinPath(base.getPath(), path, base.getType()));
        String mask = context.getProperty("Mask");
        for (WriteSpec file : FileTransferUtil.listFiles(job, false)) {
            if (!FileSystemUtil.matchesMask(file.getFileName(), mask, true))
                continue;
            context.set("FileName", file.getFileName());
            context.set("TableName", FileSystemUtil.tableName(file.getFileName()));
            context.set("LastModified", String.valueOf(file.getLastModified()));
            context.set("CreatedAt", String.valueOf(file.getCreatedAt()));
            context.set("URI", file.getUri());
            context.set("Size", String.valueOf(file.getSize()));
            context.commit();
        }
    }

    @Override
    public String getName() {
        return "parquetadoListFiles";
    }
}
