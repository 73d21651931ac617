package TelnoLin;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The engine connection: the connection properties (names without regard to case), the driver
 * settings, the logger, the session, and the provider chain: ScriptedMetadataProvider (schema files
 * in Location) in front of ScriptedConnection (the built-in sys_* scripts).
 */
public class Connection implements PropertySource, CoreConnection {

    /**
     * Guards work shared by all connections of this process.
     */
    public static final Object LOCK = new Object();

    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    private final DriverSettings driverSettings = DriverSettings.current;

    private final AttributeMap attributes = new AttributeMap();

    private EngineLogger logger;

    private Session session;

    private ParquetDataSource dataSource;

    private AbstractMetadataProvider provider;

    private SizeDefaults sizeDefaults;

    private SqlTypeMapper typeMapper;

    private boolean readOnly;

    private static final java.util.concurrent.atomic.AtomicLong IDS = new java.util.concurrent.atomic.AtomicLong();

    private final String connectionId = Long.toString(IDS.incrementAndGet());

    private CacheManager cacheManager;

    private final HttpConnectionManager httpConnections = new HttpConnectionManager();

    public Connection(Properties props) {
        if (props != null)
            for (String name : props.stringPropertyNames())
                properties.put(name, props.getProperty(name));
        this.logger = new EngineLogger(properties);
        this.session = new Session();
        this.readOnly = getBoolean("ReadOnly", false);
    }

    /**
     * Builds the provider chain, connects it and tests the connection.
     */
    public void open() throws ActionException {
        StringBuilder settings = new StringBuilder();
        for (Map.Entry<String, String> e : properties.entrySet())
            settings.append(e.getKey()).append('=').append(e.getValue()).append(';');
        log(2, ErrorCodes.GENERAL, "Connecting: " + settings);
        cacheManager = new CacheManager(this);
        try {
            cacheManager.validate();
            if (!StringUtils.isNullOrEmpty(getProperty("QueryCache")))
                cacheManager.getQueryCache(true);
            ScriptedConnection scripts = new ScriptedConnection(this, new ProviderConfig(null));
            provider = new ScriptedMetadataProvider(this, new ProviderConfig(scripts));
            provider.connect();
            provider.testConnection();
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    public void close() throws ActionException {
        try {
            if (cacheManager != null)
                cacheManager.closeCaches();
            if (provider != null)
                provider.disconnect();
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        } finally {
            cacheManager = null;
            provider = null;
        }
    }

    /**
     * What the connection's HTTP requests share their connections through.
     */
    public HttpConnectionManager getContext() {
        return httpConnections;
    }

    /**
     * The cache databases of the connection (CacheManager), null before open and after close.
     */
    public CacheManager getCacheManager() {
        return cacheManager;
    }

    /**
     * Unique among the connections of this process.
     */
    public String getConnectionId() {
        return connectionId;
    }

    public DriverInfo getDriverInfo() {
        return new DriverInfo();
    }

    public static class DriverInfo {
        public String getName() {
            return cdata.jdbc.parquet.ParquetDriver.NAME;
        }
    }

    /**
     * The outer provider of the chain, null before open and after close.
     */
    public AbstractMetadataProvider getProvider() {
        return provider;
    }

    /**
     * The script data source of this connection, created on first use and shared by the
     * providers of the chain.
     */
    public synchronized ParquetDataSource getDataSource() {
        if (dataSource == null)
            dataSource = new ParquetDataSource(this, null);
        return dataSource;
    }

    /**
     * Script files held besides Location and the built-in scripts: this driver has none.
     */
    public EmbeddedSources getEmbeddedSources() {
        return null;
    }

    /**
     * A source that replaces the Location folder for script files: none, scripts are read from
     * Location.
     */
    public EmbeddedSources getFileSource() {
        return null;
    }

    /**
     * The limiter of calls to a remote service that scripts see as "apicalllimiter", when one
     * is set as an attribute.
     */
    public Object getApiCallLimiter() {
        return getAttribute("apicalllimiter");
    }

    // ---- connection properties

    @Override
    public String getProperty(String name) {
        return name == null ? null : properties.get(name);
    }

    /**
     * The names of the properties that are set.
     */
    public String[] getPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }

    @Override
    public String get(String name) {
        return getProperty(name);
    }

    public void put(String name, String value) {
        if (value == null)
            properties.remove(name);
        else
            properties.put(name, value);
    }

    @Override
    public String getSetting(String name) {
        return getProperty(name);
    }

    /**
     * An unset or unparsable value gives the default; true/false, yes/no and 1/0 are accepted.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getProperty(name);
        if (value == null)
            return defaultValue;
        value = value.trim();
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"))
            return true;
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equals("0"))
            return false;
        return defaultValue;
    }

    @Override
    public boolean getBooleanSetting(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        String value = getProperty(name);
        try {
            return value == null || value.trim().length() == 0 ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // ---- driver settings

    @Override
    public boolean getFlag(SettingKey key, boolean defaultValue) {
        return driverSettings.getBooleanSetting(key, defaultValue);
    }

    public boolean getBoolean(SettingKey key, boolean defaultValue) {
        return getFlag(key, defaultValue);
    }

    public boolean getBooleanSetting(SettingKey key, boolean defaultValue) {
        return getFlag(key, defaultValue);
    }

    public boolean isEnabled(SettingKey key) {
        return getFlag(key, false);
    }

    public boolean hasFlag(SettingKey key) {
        return getFlag(key, false);
    }

    public boolean hasSetting(SettingKey key) {
        return getFlag(key, false);
    }

    public Object getValue(SettingKey key) {
        return driverSettings.getValue(key);
    }

    public Object getObject(SettingKey key) {
        return getValue(key);
    }

    public Object getSettingValue(SettingKey key) {
        return getValue(key);
    }

    /**
     * Never null: an unset list is empty.
     */
    public String[] getList(SettingKey key) {
        return driverSettings.getList(key);
    }

    /**
     * Null when unset.
     */
    public String[] getSettingList(SettingKey key) {
        return driverSettings.isSet(key) ? driverSettings.getList(key) : null;
    }

    @Override
    public String getSettingOrDefault(SettingKey key, String defaultValue) {
        Object value = getValue(key);
        return value == null ? defaultValue : value.toString();
    }

    @Override
    public Connection getConnection() {
        return this;
    }

    // ---- what the providers ask of their connection

    /**
     * Parameters are bound into the query by the SQL engine, not before the provider runs it.
     */
    public boolean isDeferredBinding() {
        return getFlag(SettingKey.DeferredBinding, false);
    }

    /**
     * Tables are listed without their columns' metadata.
     */
    public boolean isMetadataDisabled() {
        return getFlag(SettingKey.DisableMetadata, false);
    }

    /**
     * Whether CREATE, DROP or ALTER (op "create", "drop", "alter") skip the check of the script's
     * methods and of the table's existence.
     */
    public boolean ignoresTableCheck(String op) {
        for (String s : getList(SettingKey.IgnoreTableCheck))
            if (s.equalsIgnoreCase(op))
                return true;
        return false;
    }

    public synchronized SqlTypeMapper getTypeMapper() {
        if (typeMapper == null)
            typeMapper = new SqlTypeMapper(this);
        return typeMapper;
    }

    /**
     * The tables and views of the connection that match, hidden ones included, as the provider
     * chain lists them.
     */
    public TableList findTables(String catalog, String schema, String table) throws Exception {
        return listTables(catalog, schema, table, null, true);
    }

    public TableList getTables(String catalog, String schema, String table, boolean includeHidden) throws Exception {
        return listTables(catalog, schema, table, new String[] { "TABLE" }, includeHidden);
    }

    public TableList getViews(String catalog, String schema, String table, boolean includeHidden) throws Exception {
        return listTables(catalog, schema, table, new String[] { "VIEW" }, includeHidden);
    }

    /**
     * getTables, failing with an ActionException.
     */
    public TableList getTableInfo(String catalog, String schema, String table, boolean includeHidden) throws ActionException {
        try {
            return getTables(catalog, schema, table, includeHidden);
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * The columns of a table, as the provider chain lists them.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        return provider.getColumns(catalog, schema, table, null);
    }

    /**
     * The procedures the provider chain lists (name: exact, or null for all) but the hidden ones,
     * sorted when the options say so.
     */
    public ProcedureInfo[] getProcedures(String catalog, String schema, String name, ProcedureQueryOptions options) throws Exception {
        return visible(provider.getProcedures(catalog, schema, name), options);
    }

    public ProcedureInfo[] getFunctions(String catalog, String schema, String name, ProcedureQueryOptions options) throws Exception {
        return visible(provider.getFunctions(catalog, schema, name), options);
    }

    private static ProcedureInfo[] visible(ProcedureInfo[] items, ProcedureQueryOptions options) {
        ProcedureMerger result = new ProcedureMerger();
        for (ProcedureInfo p : items == null ? new ProcedureInfo[0] : items)
            if (!p.isHidden())
                result.add(new ProcedureInfo[] { p });
        if (options.sortResults)
            result.sort();
        return result.toArray();
    }

    private BatchResult lastBatchResult;

    private int batches;

    /**
     * What the last INSERT, UPDATE or DELETE did, null before the first.
     */
    public BatchResult getLastBatchResult() {
        return lastBatchResult;
    }

    /**
     * Records an INSERT, UPDATE or DELETE and the items its data script gave for the rows.
     */
    public synchronized void setLastBatchResult(SqlBuilder table, Statement statement, List<ColumnRecord> rows) {
        lastBatchResult = new BatchResult(table, statement, Integer.toString(++batches), rows);
    }

    private TableList listTables(String catalog, String schema, String table, String[] types, boolean includeHidden)
            throws Exception {
        TableList list = new TableList();
        if (provider != null)
            for (TableInfo t : provider.getTables(catalog, schema, table, types))
                if (includeHidden || !t.isHidden())
                    list.add(t);
        return list;
    }

    /**
     * How parameters are bound into queries: by this connection's session settings.
     */
    public Object getBindOptions() {
        return new SessionSettings(this);
    }

    /**
     * The session's user variables (@name), by name.
     */
    public Map<String, Object> getVariables() {
        return session.getVariables();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Whether the delegate provider lists tables and columns itself, so scripts aren't read for
     * them.
     */
    public Capabilities getCapabilities() {
        return new Capabilities(getFlag(SettingKey.NativeMetadata, false));
    }

    public static class Capabilities {
        private final boolean supported;

        Capabilities(boolean supported) {
            this.supported = supported;
        }

        public boolean isSupported() {
            return supported;
        }
    }

    /**
     * The connection's catalog, none when no Catalog property is set.
     */
    public CatalogInfo[] getCatalogs() {
        if (getDefaultCatalog() == null)
            return new CatalogInfo[0];
        return new CatalogInfo[] { new CatalogInfo(getDefaultCatalog(), null) };
    }

    /**
     * The schema of the catalog, or none for another catalog; a null catalog means the
     * connection's.
     */
    public SchemaInfo[] getSchemasOf(String catalog) {
        if (catalog != null && !catalog.equalsIgnoreCase(getDefaultCatalog()))
            return new SchemaInfo[0];
        return new SchemaInfo[] { new SchemaInfo(getDefaultCatalog(), getDefaultSchema(), null) };
    }

    /**
     * Gives the rows of requests by running them through the provider chain.
     */
    public DataProvider getDataProvider() {
        return new DataProvider() {
            @Override
            public RowSet getRows(RequestInfo request) throws Exception {
                return getRowsForCommand(new CommandContext(request));
            }

            @Override
            public RowSet getRowsForCommand(CommandContext command) throws Exception {
                QueryResult result = provider == null ? null : provider.executeCommand(command, new ParameterSet(), 0);
                return result != null ? result : new EmptyRowSet(RowSetType.None);
            }

            @Override
            public RowSet getRowsForTable(RequestInfo request) throws Exception {
                return getRowsForCommand(new CommandContext(request));
            }

            /**
             * The source takes the request when it gives the request's columns (no rows read).
             */
            @Override
            public ExecutionResult execute(ExecutionRequest request) {
                try {
                    QueryResult result = getProvider() == null ? null
                            : getProvider().executeCommand(new CommandContext(request.getRequestInfo()), new ParameterSet(), RowLimits.SCHEMA_ONLY);
                    return new ExecutionResult(result != null && result.getColumns() != null ? ExecutionStatus.Complete : ExecutionStatus.Failed);
                } catch (Exception e) {
                    return new ExecutionResult(ExecutionStatus.Failed);
                }
            }
        };
    }

    // ---- logging

    @Override
    public EngineLogger getLogger() {
        return logger;
    }

    public EngineLogger logger() {
        return logger;
    }

    public int getLogLevel() {
        return logger.getLevel();
    }

    public void log(int level, LogCategory category, String message) {
        logger.log(level, category, message);
    }

    /**
     * Records an access of the given kind (such as "diskio") at verbosity 3.
     */
    public void trace(String kind, String operation) {
        logger.log(3, null, kind + ": " + operation);
    }

    public void trace(int flag, String operation) {
        logger.log(3, null, operation);
    }

    // ---- session, names and places

    public Session getSession() {
        return session;
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        if (value == null)
            attributes.remove(name);
        else
            attributes.put(name, value);
    }

    /**
     * The catalog tables are reported in: the Catalog property, else none (null).
     */
    public String getDefaultCatalog() {
        String catalog = getProperty("Catalog");
        return catalog == null || catalog.length() == 0 ? null : catalog;
    }

    /**
     * The schema tables are reported in: the Schema property, else Parquet.
     */
    public String getDefaultSchema() {
        String schema = getProperty("Schema");
        return schema == null || schema.length() == 0 ? "Parquet" : schema;
    }

    public String getCatalog() {
        return getDefaultCatalog();
    }

    public String getSchema() {
        return getDefaultSchema();
    }

    /**
     * The folder of the schema (.rsd) and procedure (.rsb) files: the Location property.
     */
    public String getLocation() {
        return getProperty("Location");
    }

    /**
     * The folder the driver's classes were loaded from, null when unknown.
     */
    public String getAppPath() {
        try {
            File code = new File(Connection.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return code.isDirectory() ? code.getAbsolutePath() : code.getParent();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isUpperCaseIdentifiers() {
        return getBoolean("UpperCaseIdentifiers", false);
    }

    public boolean upperCaseNames() {
        return isUpperCaseIdentifiers();
    }

    /**
     * The size defaults of column types, from the properties of the same names; unset is null.
     */
    public synchronized SizeDefaults getSizeDefaults() {
        if (sizeDefaults == null)
            sizeDefaults = new SizeDefaults(this);
        return sizeDefaults;
    }

    public static class SizeDefaults {
        public final Integer defaultColumnSize;
        public final Integer booleanColumnSize;
        public final Integer datetimeColumnSize;
        public final Integer dateColumnSize;
        public final Integer timeColumnSize;
        public final Integer defaultDecimalPrecision;
        public final Integer defaultDecimalScale;
        public final Integer defaultTimestampScale;
        public final Integer maxPrecision;
        public final Integer maxKeyColumnSize;

        SizeDefaults(Connection c) {
            defaultColumnSize = c.getInteger("DefaultColumnSize");
            booleanColumnSize = c.getInteger("BooleanColumnSize");
            datetimeColumnSize = c.getInteger("DatetimeColumnSize");
            dateColumnSize = c.getInteger("DateColumnSize");
            timeColumnSize = c.getInteger("TimeColumnSize");
            defaultDecimalPrecision = c.getInteger("DefaultDecimalPrecision");
            defaultDecimalScale = c.getInteger("DefaultDecimalScale");
            defaultTimestampScale = c.getInteger("DefaultTimestampScale");
            maxPrecision = c.getInteger("MaxPrecision");
            maxKeyColumnSize = c.getInteger("MaxKeyColumnSize");
        }
    }

    private Integer getInteger(String name) {
        int value = getInt(name, Integer.MIN_VALUE);
        return value == Integer.MIN_VALUE ? null : Integer.valueOf(value);
    }
}
