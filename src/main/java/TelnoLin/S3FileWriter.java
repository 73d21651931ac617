package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;

/**
 * The raw writer of Amazon S3 (and S3-compatible stores) on the REST API: the names of its specs
 * are keys of the bucket BucketName ("" is the bucket, a key ending in "/" a folder). Requests go
 * to StorageBaseURL, else to the region's endpoint https://s3.[Region].amazonaws.com, in the
 * bucket's host (virtual hosting) or, with UseVirtualHosting=false, in its path; signed with
 * AccessKey and SecretKey (and SecurityToken) when they are set. Uploads ask for
 * ServerSideEncryption (true is AES256). A key or bucket that isn't there fails with
 * NOT_FOUND, which PathUtil.getFileInfo reads as an empty listing.
 */
class S3FileWriter implements FileWriter {

    static final int NOT_FOUND = 524290;

    private final FileWriteJob job;

    private final JobContext context;

    private final String bucket;

    private final String region;

    S3FileWriter(FileWriteJob job, JobContext context) {
        this.job = job;
        this.context = context;
        this.bucket = context.get("BucketName");
        this.region = StringUtils.defaultIfEmpty(context.get("Region"), "us-east-1");
    }

    /**
     * The URL of a key, with a query ("" for none).
     */
    private String url(String key, String query) {
        String base = StringUtils.defaultIfEmpty(context.get("StorageBaseURL"), "https://s3." + RegionUtils.stsSuffix(region));
        URI endpoint = URI.create(PathUtil.stripTrailingSlash(base.trim()));
        String path = encode(key, true);
        String url = StringUtils.parseBoolean(context.get("UseVirtualHosting"), true)
                ? endpoint.getScheme() + "://" + bucket + "." + endpoint.getRawAuthority() + StringUtils.defaultIfEmpty(endpoint.getRawPath(), "") + "/" + path
                : endpoint + "/" + bucket + "/" + path;
        return query.isEmpty() ? url : url + "?" + query;
    }

    private static String encode(String s, boolean path) {
        String encoded = StringUtils.urlEncode(s);
        return path ? encoded.replace("%2F", "/") : encoded;
    }

    /**
     * Sends a request; an answer of status 404 fails with NOT_FOUND.
     */
    private String send(HttpExecutor executor, String method, String key, String query, SignedRequestSetup setup) throws ActionException {
        HttpRequestSettings settings = context.newRequest(url(key, query));
        settings.setContentType("application/octet-stream");
        SignedRequest request = new SignedRequest(settings);
        try {
            if (!StringUtils.isEmpty(context.get("AccessKey")))
                request.setCredentials(context.get("AccessKey"), context.get("SecretKey"), context.get("SecurityToken"), region, "s3");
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

    interface SignedRequestSetup {
        void apply(SignedRequest request) throws IOException, ActionException;
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        String key = spec.getName();
        try {
            if (key.isEmpty()) {
                send(new HttpExecutor(), "HEAD", "", "", null);
                return new FileStatus(FileStatus.Kind.DIRECTORY);
            }
            if (!key.endsWith("/")) {
                try {
                    send(new HttpExecutor(), "HEAD", key, "", null);
                    return new FileStatus(FileStatus.Kind.FILE);
                } catch (WriteErrorException e) {
                    key += "/";
                }
            }
            return new FileStatus(list(key, true, 1).isEmpty() ? FileStatus.Kind.NOT_FOUND : FileStatus.Kind.DIRECTORY);
        } catch (WriteErrorException e) {
            return new FileStatus(FileStatus.Kind.NOT_FOUND);
        }
    }

    @Override
    public FileResult statFile(WriteSpec spec) throws ActionException {
        String prefix = spec.getName().isEmpty() || spec.getName().endsWith("/") ? spec.getName() : spec.getName() + "/";
        boolean recursive = PathUtil.isRecursive(job);
        FileResult result = list(prefix, !recursive, 0);
        result.recursive = recursive;
        return result;
    }

    @Override
    public ArrayList<WriteSpec> listDefault(WriteSpec spec) throws ActionException {
        String prefix = spec.getName().isEmpty() || spec.getName().endsWith("/") ? spec.getName() : spec.getName() + "/";
        return list(prefix, true, 0);
    }

    /**
     * ListObjectsV2 of the keys under prefix (one level with delimiter: its folders as entries),
     * page by page; max > 0 stops after the first page of that many.
     */
    private FileResult list(String prefix, boolean delimiter, int max) throws ActionException {
        FileResult result = new FileResult();
        String token = null;
        do {
            String query = "continuation-token=" + encode(StringUtils.defaultIfEmpty(token, ""), false) + (delimiter ? "&delimiter=%2F" : "")
                    + "&list-type=2" + (max > 0 ? "&max-keys=" + max : "") + "&prefix=" + encode(prefix, false);
            if (token == null)
                query = query.substring(query.indexOf('&') + 1);
            XPathDocument doc = new XPathDocument(send(new HttpExecutor(), "GET", "", query, null));
            for (int i = 1; doc.exists("/ListBucketResult/Contents[" + i + "]"); i++) {
                String key = doc.select("/ListBucketResult/Contents[" + i + "]/Key").text();
                WriteSpec entry = new WriteSpec(job.getType(), key, StringUtils.getFileName(key), !key.endsWith("/"));
                entry.setSize(Long.parseLong(doc.select("/ListBucketResult/Contents[" + i + "]/Size").text().trim()));
                String modified = doc.select("/ListBucketResult/Contents[" + i + "]/LastModified").text();
                entry.setTimes(modified == null ? -1 : Instant.parse(modified).getEpochSecond(), -1);
                result.add(entry);
            }
            for (int i = 1; doc.exists("/ListBucketResult/CommonPrefixes[" + i + "]/Prefix"); i++) {
                String key = doc.select("/ListBucketResult/CommonPrefixes[" + i + "]/Prefix").text();
                result.add(new WriteSpec(job.getType(), key, StringUtils.getFileName(PathUtil.stripTrailingSlash(key)), false));
            }
            token = "true".equals(doc.select("/ListBucketResult/IsTruncated").text()) && max <= 0
                    ? doc.select("/ListBucketResult/NextContinuationToken").text() : null;
        } while (token != null);
        return result;
    }

    /**
     * GET of the key into the job's temp file.
     */
    @Override
    public void write(WriteSpec spec) throws ActionException {
        send(new HttpExecutor(), "GET", spec.getName(), "", request -> request.getSettings().setOutputStream(job.getTempFile().getOutputStream()));
    }

    /**
     * PUT of the content as the key.
     */
    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        String encryption = context.get("ServerSideEncryption");
        send(new HttpExecutor(), "PUT", spec.getName(), "", request -> {
            request.setPayload(content);
            if (!StringUtils.isEmpty(encryption) && !"false".equalsIgnoreCase(encryption))
                request.addHeader("x-amz-server-side-encryption", "true".equalsIgnoreCase(encryption) ? "AES256" : encryption);
        });
    }

    /**
     * DELETE of the key (a folder's own key ends in "/").
     */
    @Override
    public OperationResult deleteItem(WriteSpec spec) {
        try {
            send(new HttpExecutor(), "DELETE", spec.isFolder() && !spec.getName().endsWith("/") ? spec.getName() + "/" : spec.getName(), "", null);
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
