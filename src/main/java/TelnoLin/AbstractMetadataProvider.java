package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the providers of an engine connection's chain. A provider answers the JDBC metadata
 * calls and the SQL engine's commands, mostly by running scripts through the connection's
 * ParquetDataSource; what it can't answer goes to its delegate.
 */
public abstract class AbstractMetadataProvider {

    /**
     * The connection this provider serves; ScriptedConnection reads it as its context and
     * ScriptedMetadataProvider as its settings.
     */
    protected final Connection context;

    protected final Connection settings;

    protected final AbstractMetadataProvider delegate;

    /**
     * Column size reported for longvarchar columns.
     */
    protected int longVarCharSize = Integer.MAX_VALUE;

    protected int maxLength = Integer.MAX_VALUE;

    /**
     * This driver's scripts include procedures (.rsb).
     */
    protected final ProviderDialect dialect = new ProviderDialect(false);

    private final ProviderLock lock;

    private final ThreadScope threadScope = new ThreadScope();

    protected AbstractMetadataProvider(Connection connection, ProviderConfig config) {
        this.context = connection;
        this.settings = connection;
        this.delegate = config == null ? null : config.getDelegate();
        this.lock = new ProviderLock(connection);
    }

    // ---- connection and transactions: forwarded to the delegate

    public boolean isAvailable() throws Exception {
        return delegate == null || delegate.isAvailable();
    }

    public void init() throws Exception {
        if (delegate != null)
            delegate.init();
    }

    public void connect() throws Exception {
        if (delegate != null)
            delegate.connect();
    }

    public void disconnect() throws Exception {
        if (delegate != null)
            delegate.disconnect();
    }

    public void testConnection() throws Exception {
        if (delegate != null)
            delegate.testConnection();
    }

    public void reset() throws Exception {
        if (delegate != null)
            delegate.reset();
    }

    public void reset2() throws Exception {
        if (delegate != null)
            delegate.reset2();
    }

    public boolean getAutoCommit() throws Exception {
        return delegate == null || delegate.getAutoCommit();
    }

    public void setAutoCommit(boolean autoCommit) throws Exception {
        if (delegate != null)
            delegate.setAutoCommit(autoCommit);
    }

    public void beginTransaction() throws Exception {
        if (delegate != null)
            delegate.beginTransaction();
    }

    public void commit() throws Exception {
        if (delegate != null)
            delegate.commit();
    }

    public void rollback() throws Exception {
        if (delegate != null)
            delegate.rollback();
    }

    public void setIsolationLevel(int level) throws Exception {
        if (delegate != null)
            delegate.setIsolationLevel(level);
    }

    public void flush() throws Exception {
        if (delegate != null)
            delegate.flush();
    }

    public void begin() throws Exception {
        if (delegate != null)
            delegate.begin();
    }

    public void end() throws Exception {
        if (delegate != null)
            delegate.end();
    }

    public void clearCache() throws Exception {
        if (delegate != null)
            delegate.clearCache();
    }

    // ---- metadata: forwarded to the delegate, empty at the end of the chain

    public CatalogInfo[] getCatalogs() throws Exception {
        return delegate != null ? delegate.getCatalogs() : new CatalogInfo[0];
    }

    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        return delegate != null ? delegate.getSchemas(catalog) : new SchemaInfo[0];
    }

    public TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception {
        return delegate != null ? delegate.getTables(catalog, schemaPattern, tablePattern, types) : new TableInfo[0];
    }

    public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws Exception {
        return delegate != null ? delegate.getColumns(catalog, schemaPattern, tablePattern, columnPattern) : new ColumnInfo[0];
    }

    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return delegate != null ? delegate.getPrimaryKeys(catalog, schema, table) : new PrimaryKeyInfo[0];
    }

    public SchemaColumn[] getBestRowIdentifier(String catalog, String schema, String table, int scope) throws Exception {
        return delegate != null ? delegate.getBestRowIdentifier(catalog, schema, table, scope) : new SchemaColumn[0];
    }

    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        return delegate != null ? delegate.getIndexes(catalog, schema, table) : new IndexInfo[0];
    }

    public SuperTableEntry[] getSuperTables(String catalog, String schema, String table) throws Exception {
        return delegate != null ? delegate.getSuperTables(catalog, schema, table) : new SuperTableEntry[0];
    }

    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procPattern) throws Exception {
        return delegate != null ? delegate.getProcedures(catalog, schemaPattern, procPattern) : new ProcedureInfo[0];
    }

    public ParameterInfo[] getProcedureColumns(String catalog, String schemaPattern, String procPattern) throws Exception {
        return delegate != null ? delegate.getProcedureColumns(catalog, schemaPattern, procPattern) : new ParameterInfo[0];
    }

    public ProcedureInfo[] getFunctions(String catalog, String schemaPattern, String functionPattern) throws Exception {
        return delegate != null ? delegate.getFunctions(catalog, schemaPattern, functionPattern) : new ProcedureInfo[0];
    }

    public ParameterInfo[] getFunctionColumns(String catalog, String schemaPattern, String functionPattern) throws Exception {
        return delegate != null ? delegate.getFunctionColumns(catalog, schemaPattern, functionPattern) : new ParameterInfo[0];
    }

    public QueryResult executeCommand(CommandContext command, ParameterSet params, int requiredRows) throws Exception {
        return delegate != null ? delegate.executeCommand(command, params, requiredRows) : null;
    }

    // ---- scripts

    /**
     * The connection's script data source.
     */
    protected ParquetDataSource getDataSource() {
        return context.getDataSource();
    }

    protected ParquetDataSource getScriptRepository() {
        return getDataSource();
    }

    /**
     * The built-in scripts of the data source's schema.
     */
    protected SystemTableCatalog getResources() throws ActionException {
        return getDataSource().getScriptManager();
    }

    /**
     * The built-in table definitions: rows of a table type followed by name/value pairs.
     */
    protected SystemTableCatalog getTableDefinitions() throws ActionException {
        return getResources();
    }

    /**
     * Runs a script file (a path, or a name the data source resolves) with the given inputs and
     * HTTP method code (0 GET, 1 POST, 2 MERGE, 3 DELETE, 4 GETDELETED) and returns the items it
     * pushed.
     */
    protected List<ColumnRecord> executeScript(CommandContext command, RequestInfo info, ParameterSet params, int requiredRows,
            String scriptPath, Hashtable inputs, int httpMethod, CallType callType) throws ActionException {
        return runScript(command, info, params, scriptPath, inputs, httpMethod, null);
    }

    protected QueryResult executeScript(CommandContext command, RequestInfo info, ParameterSet params, int requiredRows,
            String scriptPath, Hashtable inputs) throws Exception {
        return executeCall(command, info, params, requiredRows, scriptPath, inputs);
    }

    /**
     * Runs the script for a command: a query's rows come back through a page buffer with the
     * table's columns, a procedure's items as rows of text columns, and INSERT, UPDATE and DELETE
     * give the number of affected rows.
     */
    protected QueryResult executeCall(CommandContext command, RequestInfo info, ParameterSet params, int requiredRows,
            String scriptPath, Hashtable inputs) throws Exception {
        Statement statement = info == null || info.getQuery() == null ? null : info.getQuery().getStatement();
        QueryType type = statement == null ? QueryType.SELECT : statement.getType();
        int method = type == QueryType.INSERT ? 1 : type == QueryType.UPDATE || type == QueryType.UPSERT ? 2 : type == QueryType.DELETE ? 3 : 0;
        boolean data = method == 0 && type != QueryType.EXEC && (info == null || info.getRequestType() != 4);
        PageBuffer buffer = data ? new PageBuffer() : null;
        List<ColumnRecord> records = runScript(command, info, params, scriptPath, inputs, method, buffer);
        ResultBuilder result = new ResultBuilder(context, command);
        if (method != 0) {
            // the items of the rows are what sys_identity tells of the last batch
            context.setLastBatchResult(statement.getTableSpec(), statement, records);
            return result.setUpdateCount(affectedRows(records)).build();
        }
        if (buffer != null && buffer.getColumnNames() != null)
            return result.setRows(tableColumns(getTableName(info, 1), buffer.getColumnNames()), buffer.takeRows()).build();
        return recordResult(result, records, data ? scriptColumns(getTableName(info, 1)) : outputColumns(getTableName(info, 4)));
    }

    /**
     * The columns a table's script declares (attr, output and input columns), in their types.
     */
    private List<ColumnInfo> scriptColumns(String table) throws Exception {
        AbstractMetadataProvider chain = context.getProvider() == null ? this : context.getProvider();
        return table == null ? new ArrayList<ColumnInfo>() : new ArrayList<ColumnInfo>(Arrays.asList(chain.getColumns(null, null, table, null)));
    }

    /**
     * The output columns a procedure declares (but "*", which stands for any), in their types.
     */
    private List<ColumnInfo> outputColumns(String procedure) throws Exception {
        AbstractMetadataProvider chain = context.getProvider() == null ? this : context.getProvider();
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (ParameterInfo p : chain.getProcedureColumns(null, null, procedure))
            if ((p.getDirection() == 3 || p.getDirection() == 4) && !"*".equals(p.getName()))
                columns.add(new ColumnInfo(p.getName(), p.getDataType(), p.getLength()));
        return columns;
    }

    private List<ColumnRecord> runScript(CommandContext command, RequestInfo info, ParameterSet params, String scriptPath,
            Hashtable inputs, int httpMethod, PageBuffer buffer) throws ActionException {
        ParquetDataSource source = getDataSource();
        TypeInfoRecord file = source.resolveFile(scriptPath);
        if (file == null)
            throw ErrorUtils.createException(ErrorSource.RSB, "Invalid object name '{0}'.", new Object[] { scriptPath });
        EngineRequest request = EngineRequest.create(command, info == null ? null : info.getQuery(), params, inputs, httpMethod);
        StateStore store = new StateStore(context.getLogger());
        if (buffer != null) {
            request.setObject("QueryPageBuffer", buffer);
            request.setObject("statestore", store);
        }
        ResultCollector collector = new ResultCollector();
        source.executeFile(source.createConnection(request, collector), file);
        // Rows past the first page: the script runs again for each further page (input rows@next),
        // with the same page buffer and the state store where the query's job waits.
        while (buffer != null && collector.getNextPage() != null) {
            Hashtable next = inputs == null ? new Hashtable() : new Hashtable(inputs);
            next.put("rows@next", collector.getNextPage());
            request = EngineRequest.create(command, info == null ? null : info.getQuery(), params, next, httpMethod);
            request.setObject("QueryPageBuffer", buffer);
            request.setObject("statestore", store);
            collector = new ResultCollector();
            source.executeFile(source.createConnection(request, collector), file);
        }
        return collector.getRows();
    }

    /**
     * The sum of the items' AffectedRows, or the number of items when they don't tell.
     */
    private static int affectedRows(List<ColumnRecord> records) throws ActionException {
        int count = 0;
        for (ColumnRecord r : records) {
            String affected = r.get("AffectedRows");
            count += StringUtils.isEmpty(affected) ? 1 : StringUtils.toInt(affected, 0);
        }
        return count;
    }

    /**
     * The table's columns for the given names, in their order; a name the table doesn't list is a
     * text column.
     */
    private ColumnInfo[] tableColumns(String table, String[] names) throws Exception {
        AbstractMetadataProvider chain = context.getProvider() == null ? this : context.getProvider();
        ColumnInfo[] known = table == null ? new ColumnInfo[0] : chain.getColumns(null, null, table, null);
        ColumnInfo[] columns = new ColumnInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            for (ColumnInfo c : known)
                if (c.getColumnName() != null && c.getColumnName().equalsIgnoreCase(names[i]))
                    columns[i] = c;
            if (columns[i] == null)
                columns[i] = new ColumnInfo(names[i], java.sql.Types.VARCHAR, TypeSizes.DEFAULT_SIZE);
        }
        return columns;
    }

    /**
     * Items as rows: the declared columns in their types (but "*", which stands for any, and a
     * name declared twice), then one text column per other attribute name, in the order the names
     * first appear.
     */
    private static QueryResult recordResult(ResultBuilder result, List<ColumnRecord> records, List<ColumnInfo> given) throws ActionException {
        List<String> names = new ArrayList<String>();
        List<ColumnInfo> declared = new ArrayList<ColumnInfo>();
        for (ColumnInfo c : given)
            if (!"*".equals(c.getColumnName()) && !names.contains(c.getColumnName().toLowerCase())) {
                names.add(c.getColumnName().toLowerCase());
                declared.add(c);
            }
        for (ColumnRecord r : records)
            for (String n : r.getNames())
                if (!names.contains(n.toLowerCase())) {
                    names.add(n.toLowerCase());
                    declared.add(new ColumnInfo(n, java.sql.Types.VARCHAR, TypeSizes.DEFAULT_SIZE));
                }
        ColumnInfo[] columns = declared.toArray(new ColumnInfo[declared.size()]);
        Vector rows = new Vector();
        for (ColumnRecord r : records) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++)
                row[i] = columns[i].toValue(r.get(columns[i].getColumnName()));
            rows.add(row);
        }
        return result.setColumns(columns, rows).build();
    }

    /**
     * The info items of a script (its rsb:info and declared inputs and outputs); the first one
     * carries info:methods. A script that isn't there gives an error when mustExist, else an empty
     * list.
     */
    protected List<ColumnRecord> getScriptInfo(String scriptPath, boolean mustExist) throws Exception {
        ParquetDataSource source = getDataSource();
        TypeInfoRecord file = source.resolveFile(scriptPath);
        if (file == null) {
            if (mustExist)
                throw ErrorUtils.createException(ErrorSource.RSB, "Invalid object name '{0}'.", new Object[] { scriptPath });
            return new ArrayList<ColumnRecord>();
        }
        return source.listObjectsFor(file);
    }

    /**
     * The script file for a path among the sources in flags (1 Location, 2 built-in, 4 embedded),
     * or null.
     */
    protected TypeInfoRecord findMethod(String scriptPath, int flags) throws ActionException {
        return getDataSource().resolveFileWithFlags(scriptPath, flags);
    }

    /**
     * Method flags of a script's methods list ("GET,POST,MERGE,DELETE"): 1 GET, 2 POST, 4 MERGE,
     * 8 DELETE.
     */
    protected int parseMethods(String methods) {
        int flags = 0;
        if (methods == null)
            return flags;
        for (String m : methods.split(",")) {
            String name = m.trim();
            if (name.equalsIgnoreCase("GET"))
                flags |= 1;
            else if (name.equalsIgnoreCase("POST"))
                flags |= 2;
            else if (name.equalsIgnoreCase("MERGE") || name.equalsIgnoreCase("PUT") || name.equalsIgnoreCase("PATCH"))
                flags |= 4;
            else if (name.equalsIgnoreCase("DELETE"))
                flags |= 8;
        }
        return flags;
    }

    protected int getCapabilityFlags(String methods) {
        return parseMethods(methods);
    }

    /**
     * Fails for INSERT, UPDATE or DELETE when the table's script lacks the method that does it.
     */
    protected void applyMethods(ParsedQuery query, int flags) throws ActionException {
        addProcedureTypes(query == null ? null : query.getStatement(), flags);
    }

    protected void addProcedureTypes(Statement statement, int flags) throws ActionException {
        QueryType type = statement == null ? null : statement.getType();
        int needed = type == QueryType.INSERT ? 2 : type == QueryType.UPDATE || type == QueryType.UPSERT ? 4 : type == QueryType.DELETE ? 8 : 0;
        if (needed != 0 && (flags & needed) == 0)
            throw ErrorUtils.createException(ErrorSource.RSB, "The query cannot be executed: [{0}] is not supported.", new Object[] { type.name() });
    }

    /**
     * The inputs of a procedure call: a named argument under its name, a positional one under
     * the name of the procedure's next input parameter; values as text, nulls left out.
     */
    protected Hashtable buildProcedureParams(RequestInfo info, ParameterSet params, ExecutionPlan plan) throws Exception {
        if (plan == null)
            return new Hashtable();
        AbstractMetadataProvider chain = context.getProvider() == null ? this : context.getProvider();
        String procedure = getTableName(info, 4);
        return bindArguments(procedure, plan.getArguments(), Arrays.asList(chain.getProcedureColumns(null, null, procedure)));
    }

    /**
     * The inputs of a call of a procedure with the given declared parameters; the arguments are
     * the call's own, else the given values.
     */
    protected Hashtable bindParameterValues(RequestInfo info, ParameterSet args, ParameterCollection params) throws Exception {
        BaseStatement statement = info.getQuery() == null ? null : info.getQuery().getExecutable();
        if (statement instanceof ProcedureStatement && ((ProcedureStatement) statement).getExecutionPlan() != null)
            args = ((ProcedureStatement) statement).getExecutionPlan().getArguments();
        return bindArguments(getTableName(info, 4), args, params == null ? null : params.getParameters());
    }

    private static Hashtable bindArguments(String procedure, ParameterSet args, List<ParameterInfo> declared) throws ActionException {
        Hashtable inputs = new Hashtable();
        List<String> inputNames = new ArrayList<String>();
        if (declared != null)
            for (ParameterInfo p : declared)
                if (p.getDirection() == 1 || p.getDirection() == 2)
                    inputNames.add(p.getName());
        int position = 0;
        for (ParameterValue arg : args == null ? new ParameterSet() : args) {
            String name = arg.getName() != null ? TableNames.normalizeName(arg.getName())
                    : position < inputNames.size() ? inputNames.get(position) : null;
            position++;
            if (name == null)
                throw ErrorUtils.createException(ErrorSource.RSB, "Too many parameters for [{0}].", new Object[] { procedure });
            if (arg.getValue() != null)
                inputs.put(name, String.valueOf(arg.getValue()));
        }
        return inputs;
    }

    /**
     * The table (or procedure) a request is for.
     */
    protected String getTableName(RequestInfo info, int requestType) {
        if (info == null)
            return null;
        String table = info.getTableName();
        if (table == null && info.getQuery() != null)
            table = info.getQuery().getTableName();
        return table;
    }

    /**
     * The catalog rows are reported in: the given one, else the connection's.
     */
    protected String formatCatalog(String catalog) {
        return upper(StringUtils.isEmpty(catalog) ? context.getDefaultCatalog() : catalog);
    }

    protected String formatSchema(String schema) {
        return upper(StringUtils.isEmpty(schema) ? context.getDefaultSchema() : schema);
    }

    private String upper(String name) {
        return name != null && context.isUpperCaseIdentifiers() ? name.toUpperCase() : name;
    }

    /**
     * The type name a script's data type stands for ("xs:int" gives "int"), or null when it isn't
     * a known type.
     */
    protected String mapDataType(String dataType) {
        if (dataType == null)
            return null;
        String name = dataType.startsWith("xs:") ? dataType.substring(3) : dataType;
        return TypeUtil.isKnownTypeName(name) ? name.toLowerCase() : null;
    }

    protected String isKnownTypeName(String dataType) {
        return mapDataType(dataType);
    }

    /**
     * Adds a name/value pair to a flat attribute list; a null value is left out.
     */
    protected void addProcedureAttribute(List<String> attributes, String name, String value) {
        if (value != null) {
            attributes.add(name);
            attributes.add(value);
        }
    }

    protected ProviderLock getLock() {
        return lock;
    }

    protected ThreadScope getThreadScope() {
        return threadScope;
    }

    /**
     * Serialises the work of the providers of one connection that writes files, such as schema
     * file generation.
     */
    public static class ProviderLock {
        private final Object handle;
        private final ReentrantLock lock = new ReentrantLock();

        ProviderLock(Object handle) {
            this.handle = handle;
        }

        public Object getHandle() {
            return handle;
        }

        public void acquire() {
            lock.lock();
        }

        public void release() {
            lock.unlock();
        }
    }

    /**
     * Makes this provider's data source the current thread's while work that reaches it without a
     * provider at hand (such as schema file generation) runs. Scopes nest.
     */
    public class ThreadScope {
        private final ThreadLocal<ParquetDataSource> previous = new ThreadLocal<ParquetDataSource>();

        public ParquetDataSource getDataSource() {
            return AbstractMetadataProvider.this.getDataSource();
        }

        public void enter() {
            previous.set(CURRENT.get());
            CURRENT.set(getDataSource());
        }

        public void exit() {
            CURRENT.set(previous.get());
            previous.remove();
        }
    }

    /**
     * The data source of the provider whose thread scope the current thread is in, or null.
     */
    public static ParquetDataSource currentDataSource() {
        return CURRENT.get();
    }

    private static final ThreadLocal<ParquetDataSource> CURRENT = new ThreadLocal<ParquetDataSource>();
}
