package TelnoLin;

import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The writer of files on an HTTP(S) server: HEAD (status, size and time), GET into the job's temp
 * file, PUT and DELETE of the URL a spec names (a name relative to the folder of the job's URL, or
 * a URL). Requests are signed (AWS Signature Version 4, service s3, Region else us-east-1) when the
 * provider set AccessKey and SecretKey.
 */
class HttpFileWriter extends RestFileWriter {

    HttpFileWriter(FileWriteJob job, JobContext context) {
        super(job, context);
    }

    private String urlOf(String name) {
        if (name == null)
            name = job.getPath();
        return name.contains("://") ? name : PathUtil.joinWithSlash(PathUtil.getParentPath(job.getPath()), name);
    }

    @Override
    protected void prepare(SignedRequest request) throws ActionException {
        request.getSettings().setMaxRedirects(Math.max(request.getSettings().getMaxRedirects(), 5));
        if (!StringUtils.isEmpty(context.get("AccessKey")))
            request.setCredentials(context.get("AccessKey"), context.get("SecretKey"), null,
                    StringUtils.defaultIfEmpty(context.get("Region"), "us-east-1"), "s3");
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        try {
            send("HEAD", urlOf(spec.getName()), null);
            return new FileStatus(FileStatus.Kind.FILE);
        } catch (WriteErrorException e) {
            return new FileStatus(FileStatus.Kind.NOT_FOUND);
        }
    }

    /**
     * The one file the key names, with its size and time; none when it isn't there.
     */
    @Override
    protected void list(String key, boolean recursive, FileResult result) throws ActionException {
        HttpExecutor executor = new HttpExecutor();
        String url = urlOf(key);
        try {
            send(executor, "HEAD", url, null);
        } catch (WriteErrorException e) {
            return;
        }
        WriteSpec entry = new WriteSpec(job.getType(), url, StringUtils.getFileName(url), true);
        String length = executor.getHeader("Content-Length");
        entry.setSize(length == null ? -1 : Long.parseLong(length.trim()));
        String modified = executor.getHeader("Last-Modified");
        entry.setTimes(modified == null ? -1 : ZonedDateTime.parse(modified, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond(), -1);
        result.add(entry);
    }

    @Override
    public void write(WriteSpec spec) throws ActionException {
        download(urlOf(spec.getName()));
    }

    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        send("PUT", urlOf(spec.getName()), request -> request.setPayload(content));
    }

    @Override
    protected void delete(WriteSpec spec) throws ActionException {
        send("DELETE", urlOf(spec.getName()), null);
    }
}
