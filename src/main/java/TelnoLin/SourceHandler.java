package TelnoLin;

import java.util.HashMap;

/**
 * A storage provider, chosen by the root prefix of a URI (see SourceResolver). The local file system
 * (a plain path, or file://) is built in. The providers of the other schemes (s3://, http(s)://,
 * abfs://, SharePoint ...) are not in this build yet, so their handlers answer every call with a
 * "not available" error.
 */
class SourceHandler {

    private final String name;

    private final String prefix;

    private final boolean singleFile;

    SourceHandler(String name, String prefix, boolean singleFile) {
        this.name = name;
        this.prefix = prefix;
        this.singleFile = singleFile;
    }

    /**
     * The scheme part of the URIs this handler serves, lower case, such as "s3://"; "" for a plain
     * local path.
     */
    public String getRootPrefix() {
        return prefix;
    }

    /**
     * True when a URI of this handler always names one file that is fetched whole (http), so it is
     * neither listed nor probed.
     */
    public boolean isLocalFile() {
        return singleFile;
    }

    /**
     * The settings that the URI itself carries (a bucket, a remote path ...); none for local paths.
     */
    public HashMap<String, String> parseUrl(String url) throws ActionException {
        checkAvailable();
        return new HashMap<String, String>();
    }

    /**
     * Applies the connection's settings for this storage to the record (credentials, endpoints).
     * Local files need none.
     */
    public void apply(Connection props, ActionContext context, ColumnRecord record) throws ActionException {
        checkAvailable();
    }

    /**
     * The writer that lists, probes and reads the job's files.
     */
    public FileWriter createWriter(FileWriteJob job) throws ActionException {
        checkAvailable();
        return new LocalFileWriter(job);
    }

    private void checkAvailable() throws ActionException {
        if (FileSystemUtil.isUriBased(this))
            throw QueryErrors.notAvailable(name, prefix);
    }
}
