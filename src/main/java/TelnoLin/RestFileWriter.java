package TelnoLin;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The raw writer of a storage on a REST API (S3, HTTP(S), Azure Data Lake Gen2, SharePoint): each
 * request on the job's HTTP settings, signed or authorized by the writer (prepare), an answer of
 * status 404 failing with NOT_FOUND, which PathUtil.getFileInfo reads as an empty listing.
 */
abstract class RestFileWriter implements FileWriter {

    static final int NOT_FOUND = 524290;

    protected final FileWriteJob job;

    protected final JobContext context;

    RestFileWriter(FileWriteJob job, JobContext context) {
        this.job = job;
        this.context = context;
    }

    /**
     * Signs or authorizes a request and names the paths of its error messages.
     */
    protected abstract void prepare(SignedRequest request) throws ActionException;

    /**
     * Adds the entries under a folder key ("" the root) to result, folders ending in "/"; with
     * recursive all levels below it.
     */
    protected abstract void list(String key, boolean recursive, FileResult result) throws ActionException;

    /**
     * Deletes the spec's file or folder.
     */
    protected abstract void delete(WriteSpec spec) throws ActionException;

    interface SignedRequestSetup {
        void apply(SignedRequest request) throws IOException, ActionException;
    }

    @Override
    public FileResult statFile(WriteSpec spec) throws ActionException {
        FileResult result = new FileResult();
        result.recursive = PathUtil.isRecursive(job);
        list(spec.getName(), result.recursive, result);
        return result;
    }

    @Override
    public ArrayList<WriteSpec> listDefault(WriteSpec spec) throws ActionException {
        FileResult result = new FileResult();
        list(spec.getName(), false, result);
        return result;
    }

    /**
     * Sends a request; returns the answer's text ("" when it went to an output stream).
     */
    protected String send(HttpExecutor executor, String method, String url, SignedRequestSetup setup) throws ActionException {
        HttpRequestSettings settings = context.newRequest(url);
        settings.setContentType("application/octet-stream");
        SignedRequest request = new SignedRequest(settings);
        try {
            prepare(request);
            if (setup != null)
                setup.apply(request);
            return executor.execute(request, method);
        } catch (QueryException e) {
            if (executor.getStatus() == 404)
                throw new WriteErrorException(NOT_FOUND, e.getMessage());
            throw e;
        } catch (IOException e) {
            throw ExceptionWrapper.wrap(e);
        } finally {
            request.close();
        }
    }

    protected String send(String method, String url, SignedRequestSetup setup) throws ActionException {
        return send(new HttpExecutor(), method, url, setup);
    }

    /**
     * A key as it stands in a URL path: its "/" kept.
     */
    static String encodePath(String key) {
        return StringUtils.urlEncode(key).replace("%2F", "/");
    }

    /**
     * The answer of a download goes to the job's temp file.
     */
    protected void download(String url) throws ActionException {
        send("GET", url, request -> request.getSettings().setOutputStream(job.getTempFile().getOutputStream()));
    }

    @Override
    public OperationResult deleteItem(WriteSpec spec) {
        try {
            delete(spec);
            return OperationResult.ok();
        } catch (ActionException e) {
            return OperationResult.failed(e);
        }
    }

    /**
     * Each request has its own HTTP exchange; the connection's clients stay open.
     */
    @Override
    public void close() {
    }
}
