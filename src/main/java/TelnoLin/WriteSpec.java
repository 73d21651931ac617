package TelnoLin;

/**
 * A file or folder of a storage: its path (as its FileWriter names it, or the full path once
 * listed), its file name and whether it is a file. A spec made from a job's options has no path of
 * its own and stands for the job's path.
 */
class WriteSpec {

    enum Kind { FILE, DIRECTORY, UNKNOWN }

    private final SourceHandler handler;

    private final FileDownloader downloader;

    private String name;

    private final String fileName;

    private final boolean file;

    private long lastModified = -1;

    private long createdAt = -1;

    private long size = -1;

    WriteSpec(SourceHandler handler, String name, String fileName, boolean file) {
        this.handler = handler;
        this.downloader = null;
        this.name = name;
        this.fileName = fileName;
        this.file = file;
    }

    WriteSpec(SourceHandler handler, String name) {
        this(handler, name, null, true);
    }

    /**
     * The spec of the path that a job with these options names.
     */
    WriteSpec(SourceHandler handler, ColumnRecord options) {
        this(handler, (String) null);
    }

    WriteSpec(ColumnRecord options, SourceHandler handler) {
        this(handler, options);
    }

    /**
     * A file that the downloader makes local.
     */
    WriteSpec(FileDownloader downloader, String path, boolean file) {
        this.handler = null;
        this.downloader = downloader;
        this.name = path;
        this.fileName = null;
        this.file = file;
    }

    public SourceHandler getHandler() {
        return handler;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same as getName.
     */
    public String getUri() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isFolder() {
        return !file;
    }

    /**
     * Unix time in seconds, or -1 when unknown.
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * Unix time in seconds, or -1 when the storage does not keep it.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * The length in bytes, or -1 when unknown.
     */
    public long getSize() {
        return size;
    }

    void setTimes(long lastModified, long createdAt) {
        this.lastModified = lastModified;
        this.createdAt = createdAt;
    }

    void setSize(long size) {
        this.size = size;
    }
}
