package TelnoLin;

import java.io.InputStream;
import java.net.URI;
import java.time.Instant;

/**
 * The raw writer of Amazon S3 (and S3-compatible stores) on the REST API: the names of its specs
 * are keys of the bucket BucketName ("" is the bucket, a key ending in "/" a folder). Requests go
 * to StorageBaseURL, else to the region's endpoint https://s3.[Region].amazonaws.com, in the
 * bucket's host (virtual hosting) or, with UseVirtualHosting=false, in its path; signed with
 * AccessKey and SecretKey (and SecurityToken) when they are set. Uploads ask for
 * ServerSideEncryption (true is AES256).
 */
class S3FileWriter extends RestFileWriter {

    private final String bucket;

    private final String region;

    S3FileWriter(FileWriteJob job, JobContext context) {
        super(job, context);
        this.bucket = context.get("BucketName");
        this.region = StringUtils.defaultIfEmpty(context.get("Region"), "us-east-1");
    }

    /**
     * The URL of a key, with a query ("" for none).
     */
    private String url(String key, String query) {
        String base = StringUtils.defaultIfEmpty(context.get("StorageBaseURL"), "https://s3." + RegionUtils.stsSuffix(region));
        URI endpoint = URI.create(PathUtil.stripTrailingSlash(base.trim()));
        String path = encodePath(key);
        String url = StringUtils.parseBoolean(context.get("UseVirtualHosting"), true)
                ? endpoint.getScheme() + "://" + bucket + "." + endpoint.getRawAuthority() + StringUtils.defaultIfEmpty(endpoint.getRawPath(), "") + "/" + path
                : endpoint + "/" + bucket + "/" + path;
        return query.isEmpty() ? url : url + "?" + query;
    }

    @Override
    protected void prepare(SignedRequest request) {
        if (!StringUtils.isEmpty(context.get("AccessKey")))
            request.setCredentials(context.get("AccessKey"), context.get("SecretKey"), context.get("SecurityToken"), region, "s3");
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        String key = spec.getName();
        try {
            if (key.isEmpty()) {
                send("HEAD", url("", ""), null);
                return new FileStatus(FileStatus.Kind.DIRECTORY);
            }
            if (!key.endsWith("/")) {
                try {
                    send("HEAD", url(key, ""), null);
                    return new FileStatus(FileStatus.Kind.FILE);
                } catch (WriteErrorException e) {
                    key += "/";
                }
            }
            FileResult found = new FileResult();
            listObjects(key, true, 1, found);
            return new FileStatus(found.isEmpty() ? FileStatus.Kind.NOT_FOUND : FileStatus.Kind.DIRECTORY);
        } catch (WriteErrorException e) {
            return new FileStatus(FileStatus.Kind.NOT_FOUND);
        }
    }

    @Override
    protected void list(String key, boolean recursive, FileResult result) throws ActionException {
        listObjects(key.isEmpty() || key.endsWith("/") ? key : key + "/", !recursive, 0, result);
    }

    /**
     * ListObjectsV2 of the keys under prefix (one level with delimiter: its folders as entries),
     * page by page; max > 0 stops after the first page of that many.
     */
    private void listObjects(String prefix, boolean delimiter, int max, FileResult result) throws ActionException {
        String token = null;
        do {
            String query = "continuation-token=" + StringUtils.urlEncode(token) + (delimiter ? "&delimiter=%2F" : "")
                    + "&list-type=2" + (max > 0 ? "&max-keys=" + max : "") + "&prefix=" + StringUtils.urlEncode(prefix);
            if (token == null)
                query = query.substring(query.indexOf('&') + 1);
            XPathDocument doc = new XPathDocument(send("GET", url("", query), null));
            for (int i = 1; doc.hasPath("/ListBucketResult/Contents[" + i + "]"); i++) {
                String key = doc.select("/ListBucketResult/Contents[" + i + "]/Key").text();
                WriteSpec entry = new WriteSpec(job.getType(), key, StringUtils.getFileName(key), !key.endsWith("/"));
                entry.setSize(Long.parseLong(doc.select("/ListBucketResult/Contents[" + i + "]/Size").text().trim()));
                String modified = doc.select("/ListBucketResult/Contents[" + i + "]/LastModified").text();
                entry.setTimes(modified == null ? -1 : Instant.parse(modified).getEpochSecond(), -1);
                result.add(entry);
            }
            for (int i = 1; doc.hasPath("/ListBucketResult/CommonPrefixes[" + i + "]/Prefix"); i++) {
                String key = doc.select("/ListBucketResult/CommonPrefixes[" + i + "]/Prefix").text();
                result.add(new WriteSpec(job.getType(), key, StringUtils.getFileName(PathUtil.stripTrailingSlash(key)), false));
            }
            token = "true".equals(doc.select("/ListBucketResult/IsTruncated").text()) && max <= 0
                    ? doc.select("/ListBucketResult/NextContinuationToken").text() : null;
        } while (token != null);
    }

    /**
     * GET of the key into the job's temp file.
     */
    @Override
    public void write(WriteSpec spec) throws ActionException {
        download(url(spec.getName(), ""));
    }

    /**
     * PUT of the content as the key.
     */
    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        String encryption = context.get("ServerSideEncryption");
        send("PUT", url(spec.getName(), ""), request -> {
            request.setPayload(content);
            if (!StringUtils.isEmpty(encryption) && !"false".equalsIgnoreCase(encryption))
                request.addHeader("x-amz-server-side-encryption", "true".equalsIgnoreCase(encryption) ? "AES256" : encryption);
        });
    }

    /**
     * DELETE of the key (a folder's own key ends in "/").
     */
    @Override
    protected void delete(WriteSpec spec) throws ActionException {
        send("DELETE", url(spec.isFolder() && !spec.getName().endsWith("/") ? spec.getName() + "/" : spec.getName(), ""), null);
    }
}
