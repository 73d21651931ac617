package TelnoLin;

/**
 * Op parquetadoTestConnection (sys_connect): resolves the connection's URI and checks that the
 * file or folder it names exists.
 */
class TestConnectionCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        FileWriteJob job = FileTransferUtil.createFileSource(context, ColumnRecordFactory.create());
        if (!PathUtil.exists(job.getPath(), context, job.getOptions()))
            throw Messages.createError("The specified data source '{0}' is not valid, please make sure the file or folder exists.",
                    job.getPath());
    }

    @Override
    public String getName() {
        return "parquetadoTestConnection";
    }
}
