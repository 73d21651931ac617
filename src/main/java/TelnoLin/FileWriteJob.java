package TelnoLin;

/**
 * One storage task on one path: the connection, a copy of the configured record (the options that
 * the writer reads, such as IncludeFiles), the handler of the path and the temp file that a download
 * goes to.
 */
class FileWriteJob {

    private final ActionContext context;

    private final Connection connection;

    private final ColumnRecord options;

    private final String path;

    private final SourceHandler handler;

    private TempFileHandle tempFile;

    private CertStore certStore;

    FileWriteJob(ActionContext context, ColumnRecord config, String path) {
        this.context = context;
        this.connection = (Connection) context.getObject("connection");
        this.options = ColumnRecordFactory.copy(config);
        this.path = path;
        this.handler = SourceResolver.resolve(path, connection);
    }

    public ActionContext getContext() {
        return context;
    }

    public Connection getConnection() {
        return connection;
    }

    public EngineLogger getLogger() {
        return connection.getLogger();
    }

    public String getPath() {
        return path;
    }

    /**
     * The path relative to the folder that holds it ("a.parquet" for "/data/a.parquet"), as the
     * job's writer names it.
     */
    public String getFileName() {
        String parent = PathUtil.getParentPath(path);
        return parent == null ? path : path.substring(parent.length());
    }

    public SourceHandler getType() {
        return handler;
    }

    /**
     * Same as getType.
     */
    public SourceHandler getSourceKind() {
        return handler;
    }

    public FileWriter getWriter() throws ActionException {
        return handler.createWriter(this);
    }

    /**
     * Same as getWriter.
     */
    public FileWriter getFileWriter() throws ActionException {
        return getWriter();
    }

    public ColumnRecord getOptions() {
        return options;
    }

    /**
     * Same as getOptions.
     */
    public ColumnRecord getColumns() {
        return options;
    }

    /**
     * Same as getType.
     */
    public SourceHandler getFormat() {
        return handler;
    }

    /**
     * Runs the job's uploads: on the calling thread.
     */
    public java.util.concurrent.Executor getExecutor() {
        return Runnable::run;
    }

    public String get(String name) {
        return options.get(name);
    }

    /**
     * An option, else the connection's property of that name.
     */
    public String getProperty(String name) {
        return StringUtils.firstNonEmpty(options.get(name), connection.getProperty(name));
    }

    /**
     * The connection as TLS checks report to it.
     */
    public ConnectionHandle getConnectionHandle() {
        return connection::getLogger;
    }

    /**
     * The trust store the job's HTTPS servers are checked with.
     */
    public synchronized CertStore getCertStore() {
        if (certStore == null)
            certStore = new CertStore();
        return certStore;
    }

    public void set(String name, String value) {
        options.put(name, value);
    }

    /**
     * Same as set.
     */
    public void setOption(String name, String value) {
        set(name, value);
    }

    public boolean getBoolean(String name, boolean defaultValue) throws ActionException {
        return StringUtils.toBoolean(get(name), defaultValue);
    }

    public int getInt(String name, int defaultValue) throws ActionException {
        return StringUtils.toInt(get(name), defaultValue);
    }

    public TempFileHandle getTempFile() {
        return tempFile;
    }

    public void setTempFile(TempFileHandle tempFile) {
        this.tempFile = tempFile;
    }
}
