package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * The writer of files on an HTTP(S) server: HEAD (status, size and time), GET into the job's temp
 * file, PUT and DELETE of the URL a spec names (a name relative to the folder of the job's URL, or
 * a URL). Requests are signed (AWS Signature Version 4, service s3, Region else us-east-1) when the
 * provider set AccessKey and SecretKey.
 */
class HttpFileWriter implements FileWriter {

    private final FileWriteJob job;

    private final JobContext context;

    HttpFileWriter(FileWriteJob job, JobContext context) {
        this.job = job;
        this.context = context;
    }

    private String urlOf(WriteSpec spec) {
        String name = spec.getName() == null ? job.getPath() : spec.getName();
        return name.contains("://") ? name : PathUtil.joinWithSlash(PathUtil.getParentPath(job.getPath()), name);
    }

    private String send(HttpExecutor executor, String method, WriteSpec spec, InputStream content, boolean download) throws ActionException {
        HttpRequestSettings settings = context.newRequest(urlOf(spec));
        settings.setMaxRedirects(Math.max(settings.getMaxRedirects(), 5));
        SignedRequest request = new SignedRequest(settings);
        try {
            if (!StringUtils.isEmpty(context.get("AccessKey")))
                request.setCredentials(context.get("AccessKey"), context.get("SecretKey"), null,
                        StringUtils.defaultIfEmpty(context.get("Region"), "us-east-1"), "s3");
            if (content != null) {
                settings.setContentType("application/octet-stream");
                request.setPayload(content);
            }
            if (download)
                settings.setOutputStream(job.getTempFile().getOutputStream());
            return executor.execute(request, method);
        } catch (IOException e) {
            throw ExceptionWrapper.wrap(e);
        } finally {
            request.close();
        }
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        HttpExecutor executor = new HttpExecutor();
        try {
            send(executor, "HEAD", spec, null, false);
            return new FileStatus(FileStatus.Kind.FILE);
        } catch (QueryException e) {
            if (executor.getStatus() == 404)
                return new FileStatus(FileStatus.Kind.NOT_FOUND);
            throw e;
        }
    }

    /**
     * The one file the spec names, with its size and time; empty when it isn't there.
     */
    @Override
    public FileResult statFile(WriteSpec spec) throws ActionException {
        FileResult result = new FileResult();
        HttpExecutor executor = new HttpExecutor();
        try {
            send(executor, "HEAD", spec, null, false);
        } catch (QueryException e) {
            if (executor.getStatus() == 404)
                return result;
            throw e;
        }
        String url = urlOf(spec);
        WriteSpec entry = new WriteSpec(job.getType(), url, StringUtils.getFileName(url), true);
        String length = executor.getHeader("Content-Length");
        entry.setSize(length == null ? -1 : Long.parseLong(length.trim()));
        String modified = executor.getHeader("Last-Modified");
        entry.setTimes(modified == null ? -1 : ZonedDateTime.parse(modified, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond(), -1);
        result.add(entry);
        return result;
    }

    @Override
    public ArrayList<WriteSpec> listDefault(WriteSpec spec) throws ActionException {
        return statFile(spec);
    }

    @Override
    public void write(WriteSpec spec) throws ActionException {
        send(new HttpExecutor(), "GET", spec, null, true);
    }

    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        send(new HttpExecutor(), "PUT", spec, content, false);
    }

    @Override
    public OperationResult deleteItem(WriteSpec spec) {
        try {
            send(new HttpExecutor(), "DELETE", spec, null, false);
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
