package TelnoLin;

/**
 * Runs a FileSource as a job: prepareFiles, then each file is made local and processed until it
 * is done; a failure goes to the source's handleError.
 */
class FileBatchProcessor implements Command {

    private final FileSource source;

    FileBatchProcessor(FileSource source) {
        this.source = source;
    }

    @Override
    public void execute(ActionContext context) throws ActionException {
        Connection connection = (Connection) context.getObject("connection");
        for (WriteSpec spec : source.prepareFiles(context)) {
            FileDownloader downloader = spec.getDownloader() != null ? spec.getDownloader()
                    : DownloaderFactory.create(spec.getUri(), connection);
            String path;
            try {
                path = downloader.download(context);
            } catch (ActionException ex) {
                source.handleError(context, spec, ex, FileFailure.FAILED_DOWNLOAD);
                continue;
            }
            try {
                while (!source.processFile(context, spec, path)) {
                    // the file resumes where the full page stopped it
                }
            } catch (ActionException ex) {
                source.handleError(context, spec, ex,
                        downloader.release() ? FileFailure.FAILED_PROCESS_DELETED : FileFailure.FAILED_PROCESS_RETAINED);
                continue;
            }
            downloader.release();
        }
    }

    @Override
    public String getName() {
        return "FileBatchProcessor";
    }
}
