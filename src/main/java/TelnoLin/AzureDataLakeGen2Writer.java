package TelnoLin;

import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The raw writer of Azure Data Lake Storage Gen2 on the dfs REST API: the names of its specs are
 * paths of the filesystem (ADLGen2FileSystem of the URI, else AzureFileSystem; "" is the
 * filesystem, a path ending in "/" a folder). Requests go to StorageBaseURL, else to
 * https://[account].dfs.[the AzureEnvironment's storage suffix], the account being ADLGen2Account
 * of the URI, else AzureAccount. They are signed by the Shared Key of AzureAccessKey, else carry
 * the query of AzureSharedAccessSignature, else the bearer token OAuthAccessToken.
 */
class AzureDataLakeGen2Writer extends RestFileWriter {

    private static final String VERSION = "2021-06-08";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    private final String filesystem;

    private final String account;

    AzureDataLakeGen2Writer(FileWriteJob job, JobContext context) {
        super(job, context);
        this.filesystem = StringUtils.firstNonEmpty(context.get("ADLGen2FileSystem"), context.get("filesystem"));
        this.account = StringUtils.firstNonEmpty(context.get("ADLGen2Account"), context.get("account"));
    }

    /**
     * The URL of a path of the filesystem, with a query ("" for none) and the SAS when it signs.
     */
    private String url(String path, String query) {
        String base = StringUtils.defaultIfEmpty(context.get("StorageBaseURL"),
                "https://" + account + ".dfs." + AzureCloud.storageSuffix(context.get("AzureEnvironment")));
        String url = PathUtil.stripTrailingSlash(base.trim()) + "/" + filesystem + (path.isEmpty() ? "" : "/" + encodePath(path));
        String sas = context.get("AzureSharedAccessSignature");
        if (StringUtils.isEmpty(context.get("accesskey")) && !StringUtils.isEmpty(sas))
            query += (query.isEmpty() ? "" : "&") + (sas.startsWith("?") ? sas.substring(1) : sas);
        return query.isEmpty() ? url : url + "?" + query;
    }

    @Override
    protected void prepare(SignedRequest request) {
        request.getSettings().addErrorMessagePath("/json/error/message");
        request.addHeader("x-ms-version", VERSION);
        request.addHeader("x-ms-date", DATE.format(Instant.now().atOffset(ZoneOffset.UTC)));
        if (!StringUtils.isEmpty(context.get("accesskey")))
            request.setSharedKey(account, context.get("accesskey"));
        else if (StringUtils.isEmpty(context.get("AzureSharedAccessSignature")) && !StringUtils.isEmpty(context.get("OAuthAccessToken")))
            request.addHeader("Authorization", "Bearer " + context.get("OAuthAccessToken"));
    }

    private static String folderOf(WriteSpec spec) {
        return PathUtil.stripTrailingSlash(spec.getName());
    }

    @Override
    public FileStatus status(WriteSpec spec) throws ActionException {
        try {
            if (spec.getName().isEmpty()) {
                send("GET", url("", "resource=filesystem&recursive=false&maxResults=1"), null);
                return new FileStatus(FileStatus.Kind.DIRECTORY);
            }
            HttpExecutor executor = new HttpExecutor();
            send(executor, "HEAD", url(folderOf(spec), ""), null);
            return new FileStatus("directory".equals(executor.getHeader("x-ms-resource-type")) ? FileStatus.Kind.DIRECTORY : FileStatus.Kind.FILE);
        } catch (WriteErrorException e) {
            return new FileStatus(FileStatus.Kind.NOT_FOUND);
        }
    }

    /**
     * The paths under a directory, page by page.
     */
    @Override
    protected void list(String key, boolean recursive, FileResult result) throws ActionException {
        String directory = PathUtil.stripTrailingSlash(key);
        String continuation = null;
        do {
            HttpExecutor executor = new HttpExecutor();
            String query = "resource=filesystem&recursive=" + recursive + (directory.isEmpty() ? "" : "&directory=" + StringUtils.urlEncode(directory))
                    + (continuation == null ? "" : "&continuation=" + StringUtils.urlEncode(continuation));
            JSONArray paths = new JSONObject(send(executor, "GET", url("", query), null)).optJSONArray("paths");
            for (int i = 0; paths != null && i < paths.length(); i++) {
                JSONObject path = paths.getJSONObject(i);
                String name = path.getString("name");
                boolean folder = "true".equalsIgnoreCase(path.optString("isDirectory"));
                WriteSpec entry = new WriteSpec(job.getType(), folder ? name + "/" : name, StringUtils.getFileName(name), !folder);
                entry.setSize(path.optLong("contentLength", -1));
                String modified = path.optString("lastModified", null);
                entry.setTimes(modified == null ? -1 : Instant.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(modified)).getEpochSecond(), -1);
                result.add(entry);
            }
            continuation = executor.getHeader("x-ms-continuation");
        } while (!StringUtils.isEmpty(continuation));
    }

    @Override
    public void write(WriteSpec spec) throws ActionException {
        download(url(spec.getName(), ""));
    }

    /**
     * Creates the file (replacing one that is there), appends the content and flushes it.
     */
    @Override
    public void write(WriteSpec spec, InputStream content) throws ActionException {
        long[] size = new long[1];
        send("PUT", url(spec.getName(), "resource=file"), null);
        send("PATCH", url(spec.getName(), "action=append&position=0"), request -> {
            request.setPayload(content);
            size[0] = request.contentLength();
        });
        send("PATCH", url(spec.getName(), "action=flush&position=" + size[0]), null);
    }

    @Override
    protected void delete(WriteSpec spec) throws ActionException {
        send("DELETE", url(folderOf(spec), spec.isFolder() ? "recursive=false" : ""), null);
    }
}
