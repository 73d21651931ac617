/*
 * Routes a connection's transaction control, metadata lookups and SQL commands through named
 * system scripts (`sys_transaction`, `sys_tables`, `sys_tablecolumns` and others) resolved from
 * the script repository, and falls back to the inherited `delegate` provider where a script is
 * absent or returns nothing. Each metadata method puts the caller's filters into a Hashtable of
 * named inputs, runs the script through `executeScript`, and maps the returned ColumnRecord rows
 * into CatalogInfo, SchemaInfo, TableInfo, ColumnInfo, IndexInfo, ProcedureInfo or ParameterInfo
 * arrays. `executeCommand` sends CREATE, DROP and ALTER TABLE to `sys_tables` and every other
 * request to `sys_data.rsd` or `sys_call.rsd`. The `generatingSchema` field keeps schema-file
 * generation in `getColumns` and `connect` from re-entering itself. `methodFlags` caches method
 * flags parsed from the first script whose method list it reads.
 */
package TelnoLin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Inherits `context`, `delegate`, `executeScript`, `executeCall` and the script repository
 * accessors; the methods here decide which script runs, which inputs it gets, and how its rows
 * become metadata objects.
 */
public class ScriptedConnection extends AbstractMetadataProvider {
    /**
     * Re-entrancy guard. It is true only while `getColumns` or `connect` is generating schema
     * files, so a nested call made during that work skips generation. Both methods reset it in a
     * finally block, so an exception cannot leave it set.
     */
    private boolean generatingSchema = false;
    /**
     * Column names passed to the KeyValueCollector in `buildColumns`. The array is shared by every
     * instance and is filled lazily by `initColumnNames`.
     */
    private static String[] columnNames;
    /**
     * -1 means the methods of a data script have not been parsed yet. After the first successful
     * parse, `executeCommand` reuses this value for every later table request on this instance and
     * does not read the script again.
     */
    private int methodFlags = -1;

    /**
     * The cast means a PropertySource that is not a Connection fails here with a
     * ClassCastException.
     */
    public ScriptedConnection(PropertySource source, ProviderConfig config) {
        super((Connection) source, config);
    }

    /**
     * Appends the `.rsd` extension and asks the repository to resolve the file, so "sys_tables"
     * becomes "sys_tables.rsd". It returns null when the repository has no entry. Otherwise it
     * builds the path from the entry's `createFormat` and the full file name. Callers treat a null
     * or empty result as "no script" and then throw, fall back to the delegate, or return an empty
     * result, depending on the method.
     */
    private String readSysScript(String baseName) throws ActionException {
        String fullName = baseName + "." + "rsd";
        TypeInfoRecord entry = getScriptRepository().resolveFile(fullName);
        if (entry == null)
            return null;
        return StringUtils.resolvePath(entry.createFormat, fullName);
    }

    /**
     * A `sys_transaction` script takes priority over the delegate. The script gets the Verb
     * GETAUTOCOMMIT, and its first row's `autocommit` column gives the answer. When there is
     * neither a script nor a delegate, the method reports true.
     */
    @Override
    public boolean getAutoCommit() throws Exception {
        String scriptPath = readSysScript("sys_transaction");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = new Hashtable();
            scriptParams.put("Verb", "GETAUTOCOMMIT");
            List results = executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
            // A script that returns no rows is read as auto-commit on, not as an error.
            if (results == null || results.size() <= 0)
                return true;
            ColumnRecord row = (ColumnRecord) results.get(0);
            // Only the first row is read. The second argument of `toBoolean` is the fallback, so
            // an absent or unparseable value also gives true.
            return StringUtils.toBoolean(row.get("autocommit"), true);
        }

        if (delegate != null)
            return delegate.getAutoCommit();

        return true;
    }

    /**
     * The same `sys_transaction` script handles every transaction verb. The new mode travels as
     * the string "true" or "false" under AutoCommit. With no script and no delegate, the call does
     * nothing.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        String scriptPath = readSysScript("sys_transaction");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = new Hashtable();
            scriptParams.put("Verb", "SETAUTOCOMMIT");
            scriptParams.put("AutoCommit", autoCommit ? "true" : "false");
            executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
        } else if (delegate != null)
            delegate.setAutoCommit(autoCommit);
    }

    /**
     * Sends the Verb BEGIN to the transaction script. Only when that script is missing is the
     * delegate asked to begin; with neither, the call does nothing.
     */
    @Override
    public void beginTransaction() throws Exception {
        String scriptPath = readSysScript("sys_transaction");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = new Hashtable();
            scriptParams.put("Verb", "BEGIN");
            executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
        } else if (delegate != null)
            delegate.beginTransaction();
    }

    /**
     * Sends the Verb COMMIT. The script branch and the delegate branch exclude each other, so a
     * provider with both never commits through the delegate.
     */
    @Override
    public void commit() throws Exception {
        String scriptPath = readSysScript("sys_transaction");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = new Hashtable();
            scriptParams.put("Verb", "COMMIT");
            executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
        } else if (delegate != null)
            delegate.commit();
    }

    /**
     * Sends the Verb ROLLBACK, or passes the rollback to the delegate when no transaction script
     * exists.
     */
    @Override
    public void rollback() throws Exception {
        String scriptPath = readSysScript("sys_transaction");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = new Hashtable();
            scriptParams.put("Verb", "ROLLBACK");
            executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
        } else if (delegate != null)
            delegate.rollback();
    }

    /**
     * Maps the numeric level to an SQL isolation name before running the script under the Verb
     * SETISOLATIONLEVEL. When no script exists, the raw number goes to the delegate without this
     * check, so the delegate decides which levels it accepts.
     */
    @Override
    public void setIsolationLevel(int level) throws Exception {
        String scriptPath = readSysScript("sys_transaction");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = new Hashtable();
            scriptParams.put("Verb", "SETISOLATIONLEVEL");
            // level is one of the provider's isolation flags; -1 selects the default
            switch (level) {
                case 4096:
                    scriptParams.put("IsolationLevel", "READ COMMITTED");
                    break;

                case 256:
                    scriptParams.put("IsolationLevel", "READ UNCOMMITTED");
                    break;

                // Two codes share this branch: 65536 and the default marker -1 both send
                // "REPEATABLE READ".
                case 65536:
                case -1:
                    scriptParams.put("IsolationLevel", "REPEATABLE READ");
                    break;

                case 1048576:
                    scriptParams.put("IsolationLevel", "SERIALIZABLE");
                    break;

                // Any code not listed above throws before the script runs, so the script never
                // receives an unmapped level.
                default:
                    throw ErrorUtils.createException(ErrorSource.RSB, "Feature is not supported.");
            }
            executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
        } else if (delegate != null)
            delegate.setIsolationLevel(level);
    }

    /**
     * No buffered state is kept here, so a flush has nothing to write.
     */
    @Override
    public void flush() throws Exception {
    }

    /**
     * Collects the delegate's catalogs first, then appends one CatalogInfo per row of
     * `sys_catalogs`. A missing script raises "Invalid object name" even when the delegate
     * supplied catalogs. Duplicate names from the two sources are kept.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        List catalogs = new ArrayList();
        if (delegate != null) {
            CatalogInfo[] cats = delegate.getCatalogs();
            if (cats != null)
                for (CatalogInfo cat : cats)
                    catalogs.add(cat);
        }
        String scriptPath = readSysScript("sys_catalogs");
        if (!StringUtils.isEmpty(scriptPath)) {
            // No inputs are passed, so the script lists every catalog it knows. This call uses the
            // CALL_CONNECT call type instead of CALL_TABLE_META.
            List results = executeScript(null, null, null, 0, scriptPath, null, 0, CallType.CALL_CONNECT);
            if (results != null) {
                // A collector built with no column list turns each whole row into the attribute
                // list stored on the CatalogInfo; `BaseCatalogName` also becomes the catalog's
                // name.
                KeyValueCollector collector = new KeyValueCollector(null);
                for (ColumnRecord nv : (List<ColumnRecord>) results) {
                    String catalogName = nv.get("BaseCatalogName");
                    List attributes = collector.collectPairs(nv);
                    CatalogInfo catalog = new CatalogInfo(catalogName, attributes);
                    catalogs.add(catalog);
                }
            }
            return (CatalogInfo[]) catalogs.toArray(new CatalogInfo[catalogs.size()]);
        }
        throw ErrorUtils.createException(ErrorSource.RSB,
                "Invalid object name '{0}'.",
                new Object[]{"sys_catalogs.rsd"});
    }

    /**
     * Same merge order as `getCatalogs`: delegate schemas first, then script rows. CatalogName is
     * passed only when the caller gave a catalog. A missing `sys_schemas` script raises an error.
     */
    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        List schemas = new ArrayList();
        if (delegate != null) {
            SchemaInfo[] schs = delegate.getSchemas(catalog);
            if (schs != null)
                for (SchemaInfo s : schs)
                    schemas.add(s);
        }
        String scriptPath = readSysScript("sys_schemas");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = new Hashtable();
            if (catalog != null)
                scriptParams.put("CatalogName", catalog);
            List results = executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_CONNECT);
            if (results != null) {
                for (ColumnRecord nv : (List<ColumnRecord>) results) {
                    // Unlike the other metadata methods, schemas use `toAttributeList`, which
                    // keeps each non-null column as a name/value pair.
                    List attributes = toAttributeList(nv);
                    SchemaInfo schema = new SchemaInfo(nv.get("BaseCatalogName"),
                            nv.get("BaseSchemaName"), attributes);
                    schemas.add(schema);
                }
            }
            return (SchemaInfo[]) schemas.toArray(new SchemaInfo[schemas.size()]);
        }
        throw ErrorUtils.createException(ErrorSource.RSB,
                "Invalid object name '{0}'.",
                new Object[]{"sys_schemas.rsd"});
    }

    /**
     * When the MetadataSources setting equals "User", the script is skipped and the delegate
     * answers. Otherwise `fetchTables` returns null only when `sys_tables` is absent. If the
     * script exists and matches nothing, the method returns an empty array, and the delegate is
     * not consulted.
     */
    @Override
    public TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws Exception {
        TableInfo[] tables = StringUtils.equal(context.getSetting("MetadataSources"), "User") ? null
                : fetchTables(catalog, schemaPattern, tableNamePattern, types);
        if (tables != null)
            return tables;

        if (delegate != null)
            return delegate.getTables(catalog, schemaPattern, tableNamePattern, types);

        return new TableInfo[0];
    }

    /**
     * Columns come from `sys_tablecolumns` unless MetadataSources is "User". The delegate is used
     * only when the script result is null. Afterwards, with GenerateSchemaFiles set to "OnUse", a
     * schema file is written for each table seen in the result. The method never returns null.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tableNamePattern,
                                   String columnNamePattern) throws Exception {
        ColumnInfo[] columns = StringUtils.equal(context.getSetting("MetadataSources"), "User") ? null
                : getTableColumns(catalog, schemaPattern, tableNamePattern);

        // Null here means either "User" mode or no column script; an empty array from the script
        // still keeps the delegate out.
        if (null == columns) {
            if (delegate != null)
                columns = delegate.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
        }

        // Skips generation when this call is nested inside an earlier generation pass.
        if (!generatingSchema) {
            boolean setThreadDataSource = false;
            try {
                generatingSchema = true;
                String gen = context.getSetting("GenerateSchemaFiles");
                // The `_ignore_generateschemafiles` context value switches off on-use generation
                // even when the setting asks for it.
                boolean override = context.getBoolean("_ignore_generateschemafiles", false);
                if (StringUtils.equalsIgnoreCase("OnUse", gen) && !override) {
                    // The thread scope is entered only when it already has a data source, and the
                    // flag records this so the finally block exits exactly once.
                    if (getThreadScope().getDataSource() != null) {
                        getThreadScope().enter();
                        setThreadDataSource = true;
                    }
                    // These hold the table of the previous column, so `generateSchemaFile` runs
                    // once per run of adjacent columns from the same table. For columns A.x, A.y,
                    // B.z, A.w, files are generated for A, then B, then A again, because only
                    // adjacent repeats are collapsed.
                    String cat = null;
                    String sch = null;
                    String tab = null;

                    if (columns != null)
                        for (ColumnInfo col : columns)
                            if (!(StringUtils.equal(tab, col.getTable())
                                    && StringUtils.equal(sch, col.getSchema())
                                    && StringUtils.equal(cat, col.getCatalog()))) {
                                generateSchemaFile(col.getCatalog(), col.getSchema(), col.getTable());
                                cat = col.getCatalog();
                                sch = col.getSchema();
                                tab = col.getTable();
                            }

                }
            } finally {
                // The thread scope is exited only when it was entered above, and the guard is
                // cleared even when generation throws.
                if (setThreadDataSource)
                    getThreadScope().exit();

                generatingSchema = false;
            }
        }

        if (columns != null)
            return columns;
        return new ColumnInfo[0];
    }

    /**
     * Primary keys come only from the delegate; without one the result is null, not an empty
     * array.
     */
    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        if (delegate != null)
            return delegate.getPrimaryKeys(catalog, schema, table);
        return null;
    }

    /**
     * Row identifiers also come only from the delegate, and the result is null when there is none.
     */
    @Override
    public SchemaColumn[] getBestRowIdentifier(String catalog, String schema, String table, int scope)
            throws Exception {
        SchemaColumn[] outColumns = null;
        if (delegate != null)
            outColumns = delegate.getBestRowIdentifier(catalog, schema, table, scope);
        return outColumns;
    }

    /**
     * Reads index rows from `sys_indexes`, unless MetadataSources is "User". There is no delegate
     * fallback: without the script the method throws "Get_indexes is not supported."
     */
    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        List indexes = new ArrayList();
        String scriptPath = null;
        if (!StringUtils.equal(context.getSetting("MetadataSources"), "User"))
            scriptPath = readSysScript("sys_indexes");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = null;
            {
                scriptParams = new Hashtable();
                if (catalog != null)
                    scriptParams.put("CatalogName", catalog);
                if (schema != null)
                    scriptParams.put("SchemaName", schema);
                if (table != null)
                    scriptParams.put("TableName", table);
            }
            List results;
            try {
                results = executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
            } catch (ActionException e) {
                if (context.getFlag(SettingKey.CaseSensitive, false) &&
                        StringUtils.equal("404", ErrorUtils.getErrorCode((ErrorFactory) null, e))) {
                    throw ErrorUtils.wrapException(e, new ErrorFactory.ErrorBuilder()
                            .source(ErrorSource.RSB)
                            .message(e.getMessage() + "\r\n" +
                                    MessageBuilder.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", Config.productName))
                            .property("exception.code", "404")
                            .build());
                }
                throw e;
            }
            // Catalog and schema default to the context's values. A row's BaseCatalogName replaces
            // the catalog when either multi-catalog or multi-schema support is on, but
            // BaseSchemaName replaces the schema only with multi-schema support.
            boolean multiSchemas = context.hasFlag(SettingKey.SupportsMultipleSchemas);
            boolean multiCatalogs = context.hasFlag(SettingKey.SupportsMultipleCatalogs);
            Hashtable indexSequence = new Hashtable();
            int seq = 0;
            for (ColumnRecord nv : (List<ColumnRecord>) results) {
                String cat = context.getDefaultCatalog();
                String sch = context.getDefaultSchema();
                if (multiSchemas || multiCatalogs) {
                    if (nv.get("BaseCatalogName") != null)
                        cat = nv.get("BaseCatalogName");
                    if (multiSchemas && nv.get("BaseSchemaName") != null)
                        sch = nv.get("BaseSchemaName");
                }
                // This overwrites the `table` parameter itself, so a row without TableName
                // inherits the table of the previous row that had one.
                if (nv.get("TableName") != null)
                    table = nv.get("TableName");
                String colName = nv.get("ColumnName");
                String iname = nv.get("IndexName");
                // An absent or unparseable IndexType becomes 3.
                int clustered = StringUtils.toInt(nv.get("IndexType"), 3);
                boolean isKey = StringUtils.toBoolean(nv.get("IsKey"), false);
                // A key column is always reported as unique, whatever IsUnique says.
                boolean isUnique = isKey ? true : StringUtils.toBoolean(nv.get("IsUnique"), false);

                // When IndexName is empty, a name is built from catalog, schema and table plus
                // "PRIMARYKEY" for key columns or the column's own name otherwise. All key columns
                // of a table therefore share one index, while each unnamed non-key column gets its
                // own.
                if (StringUtils.isEmpty(iname)) {
                    iname = QueryUtils.buildIndexName(cat, sch, table, isKey ? "PRIMARYKEY" : colName);
                }
                // `seq` is the column's position within its index: 0 the first time a name is
                // seen, then one more than the last stored value. For rows idx1(a), idx2(b),
                // idx1(c), the positions are 0, 0 and 1.
                if (indexSequence.containsKey(iname)) {
                    seq = ((Integer) indexSequence.get(iname)).intValue() + 1;
                } else {
                    seq = 0;
                }
                // An absent sort order is reported as "A".
                String sorting = nv.get("IndexSortOrder");
                if (sorting == null)
                    sorting = "A";

                indexSequence.put(iname, seq);
                IndexInfo index = new IndexInfo(formatCatalog(cat),
                        formatSchema(sch), table, iname,
                        colName, isUnique, isKey, clustered, sorting, seq, null);
                indexes.add(index);
            }
            return (IndexInfo[]) indexes.toArray(new IndexInfo[indexes.size()]);
        }
        throw ExceptionWrapper.wrap(new ErrorFactory(ErrorSource.RSB, 0, "Get_indexes is not supported."));
    }

    /**
     * Script procedures come first, then the delegate's are appended. Unlike `getIndexes`, a
     * missing `sys_sps` script is not an error, and with neither source the result is an empty
     * array.
     */
    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {
        List procedures = new ArrayList();
        String scriptPath = null;
        if (!StringUtils.equal(context.getSetting("MetadataSources"), "User"))
            scriptPath = readSysScript("sys_sps");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = null;
            {
                scriptParams = new Hashtable();
                if (catalog != null)
                    scriptParams.put("CatalogName", catalog);
                if (schemaPattern != null)
                    scriptParams.put("SchemaName", schemaPattern);
                if (procedureNamePattern != null)
                    scriptParams.put("ProcedureName", procedureNamePattern);
            }
            List results;
            try {
                results = executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
            } catch (ActionException e) {
                // Same 404 handling as the index lookup: case-sensitive providers get an extra
                // hint about identifier case.
                if (context.getFlag(SettingKey.CaseSensitive, false) &&
                        StringUtils.equal("404", ErrorUtils.getErrorCode((ErrorFactory) null, e))) {
                    throw ErrorUtils.wrapException(e, new ErrorFactory.ErrorBuilder()
                            .source(ErrorSource.RSB)
                            .message(e.getMessage() + "\r\n" +
                                    MessageBuilder.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", Config.productName))
                            .property("exception.code", "404")
                            .build());
                }
                throw e;
            }
            KeyValueCollector collector = new KeyValueCollector(null);
            for (ColumnRecord nv : (List<ColumnRecord>) results) {
                String cat = nv.get("BaseCatalogName");
                String sch = nv.get("BaseSchemaName");
                String proc = nv.get("ProcedureName");
                String type = nv.get("ProcedureType");
                // Rows that give no type are reported as "PROCEDURE".
                if (StringUtils.isEmpty(type))
                    type = "PROCEDURE";
                String desc = nv.get("Description");

                // A row is dropped only when both the requested catalog and the row's catalog are
                // non-null and differ ignoring case; a null on either side matches. The pattern is
                // compared as a literal name, so "Sales" matches a row "SALES" but "Sal%" does not
                // match "Sales".
                boolean procMatch = catalog != null && cat != null && !catalog.equalsIgnoreCase(cat)
                        ? false
                        : true;
                boolean schemaMatch = schemaPattern != null && sch != null && !schemaPattern.equalsIgnoreCase(sch)
                        ? false
                        : true;
                if (procMatch && schemaMatch) {
                    List attributes = collector.collectPairs(nv);
                    ProcedureInfo procedure =
                            new ProcedureInfo(
                                    formatCatalog(cat),
                                    formatSchema(sch), proc,
                                    type, desc, attributes);
                    procedures.add(procedure);
                }

            }
        }
        // Delegate procedures are appended after the script's, without removing names that appear
        // in both.
        if (delegate != null) {
            ProcedureInfo[] prcs = delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
            if (prcs != null)
                for (ProcedureInfo p : prcs)
                    procedures.add(p);
        }
        return (ProcedureInfo[]) procedures.toArray(new ProcedureInfo[procedures.size()]);
    }

    /**
     * Parameters come from `sys_spparams` unless MetadataSources is "User"; otherwise from the
     * delegate, or an empty array when there is none. The script result, even an empty one, keeps
     * the delegate out.
     */
    @Override
    public ParameterInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern)
            throws Exception {
        String scriptPath = null;
        if (!StringUtils.equal(context.getSetting("MetadataSources"), "User"))
            scriptPath = readSysScript("sys_spparams");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable params = new Hashtable();
            RecordFactory.create().set("description", "Stored procedure listing from sys script.");
            if (procedureNamePattern != null)
                params.put("ProcedureName", procedureNamePattern);
            if (catalog != null)
                params.put("CatalogName", catalog);
            if (schemaPattern != null)
                params.put("SchemaName", schemaPattern);
            List results;
            try {
                results = executeScript(null, null, null, 0, scriptPath, params, 0, CallType.CALL_TABLE_META);
            } catch (ActionException e) {
                if (context.getFlag(SettingKey.CaseSensitive, false) &&
                        StringUtils.equal("404", ErrorUtils.getErrorCode((ErrorFactory) null, e))) {
                    throw ErrorUtils.wrapException(e, new ErrorFactory.ErrorBuilder()
                            .source(ErrorSource.RSB)
                            .message(e.getMessage() + "\r\n" +
                                    MessageBuilder.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", Config.productName))
                            .property("exception.code", "404")
                            .build());
                }
                throw e;
            }
            // The ordinal runs across all rows of the result and is not reset per procedure. With
            // two parameters of P followed by one of Q, the ordinals are 0, 1 and 2.
            int seq = 0;
            List pinfos = new ArrayList();
            KeyValueCollector collector = new KeyValueCollector(null);
            for (ColumnRecord nv : (List<ColumnRecord>) results) {
                String cat = nv.get("BaseCatalogName");
                String sch = nv.get("BaseSchemaName");
                String proc = nv.get("ProcedureName");
                // Rows without a procedure name are skipped and use up no ordinal.
                if (StringUtils.isEmpty(proc))
                    continue;

                String name = nv.get("ParameterName");
                String direction = nv.get("Direction");
                String type = nv.get("DataTypeName");
                String size = nv.get("ColumnSize");
                // An empty ColumnSize is reported as 2000.
                if (StringUtils.isEmpty(size))
                    size = Integer.toString(2000);
                String scale = nv.get("NumericScale");
                String desc = nv.get("Description");
                // Parameters default to nullable, not required and not sensitive when the row says
                // nothing.
                boolean isNullable = StringUtils.toBoolean(nv.get("IsNullable"), true);
                boolean isRequired = StringUtils.toBoolean(nv.get("IsRequired"), false);
                boolean isSensitive = StringUtils.toBoolean(nv.get("IsSensitive"), false);

                List attributes = collector.collectPairs(nv);
                ParameterInfo pri = TypeUtil.createParameter(
                        formatCatalog(cat),
                        formatSchema(sch), proc, name,
                        direction, isNullable, isRequired, isSensitive, type,
                        size, scale, desc, seq++, attributes);
                pinfos.add(pri);
            }
            return (ParameterInfo[]) pinfos.toArray(new ParameterInfo[pinfos.size()]);
        }

        if (delegate != null)
            return delegate.getProcedureColumns(catalog, schemaPattern, procedureNamePattern);

        return new ParameterInfo[0];
    }

    /**
     * Works like `getProcedures`, but reads `sys_functions`, passes the name filter as
     * FunctionName, and reports every row with the type "FUNCTION". Delegate functions are
     * appended after the script's.
     */
    @Override
    public ProcedureInfo[] getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws Exception {
        List functions = new ArrayList();
        String scriptPath = null;
        if (!StringUtils.equal(context.getSetting("MetadataSources"), "User"))
            scriptPath = readSysScript("sys_functions");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = null;
            {
                scriptParams = new Hashtable();
                if (catalog != null)
                    scriptParams.put("CatalogName", catalog);
                if (schemaPattern != null)
                    scriptParams.put("SchemaName", schemaPattern);
                if (functionNamePattern != null)
                    scriptParams.put("FunctionName", functionNamePattern);
            }
            List results;
            try {
                results = executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
            } catch (ActionException e) {
                if (context.getFlag(SettingKey.CaseSensitive, false) &&
                        StringUtils.equal("404", ErrorUtils.getErrorCode((ErrorFactory) null, e))) {
                    throw ErrorUtils.wrapException(e, new ErrorFactory.ErrorBuilder()
                            .source(ErrorSource.RSB)
                            .message(e.getMessage() + "\r\n" +
                                    MessageBuilder.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", Config.productName))
                            .property("exception.code", "404")
                            .build());
                }
                throw e;
            }
            KeyValueCollector collector = new KeyValueCollector(null);
            for (ColumnRecord nv : (List<ColumnRecord>) results) {
                String cat = nv.get("BaseCatalogName");
                String sch = nv.get("BaseSchemaName");
                String func = nv.get("FunctionName");
                String desc = nv.get("Description");

                // A null on either side counts as a match; only two non-null catalog names that
                // differ ignoring case exclude the row.
                boolean procMatch = catalog != null && cat != null && !catalog.equalsIgnoreCase(cat)
                        ? false
                        : true;
                boolean schemaMatch = schemaPattern != null && sch != null && !schemaPattern.equalsIgnoreCase(sch)
                        ? false
                        : true;
                if (procMatch && schemaMatch) {
                    List attributes = collector.collectPairs(nv);
                    ProcedureInfo function =
                            new ProcedureInfo(
                                    formatCatalog(cat),
                                    formatSchema(sch), func,
                                    "FUNCTION", desc, attributes);

                    functions.add(function);
                }
            }
        }
        if (delegate != null) {
            ProcedureInfo[] funs = delegate.getFunctions(catalog, schemaPattern, functionNamePattern);
            if (funs != null)
                for (ProcedureInfo f : funs)
                    functions.add(f);
        }
        return (ProcedureInfo[]) functions.toArray(new ProcedureInfo[functions.size()]);
    }

    /**
     * Works like `getProcedureColumns`, but reads `sys_functionparameters` and keys rows by
     * FunctionName. The ordinal again runs across every function in the result.
     */
    @Override
    public ParameterInfo[] getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern)
            throws Exception {
        String scriptPath = null;
        if (!StringUtils.equal(context.getSetting("MetadataSources"), "User"))
            scriptPath = readSysScript("sys_functionparameters");
        if (!StringUtils.isEmpty(scriptPath)) {
            Hashtable scriptParams = null;
            {
                scriptParams = new Hashtable();
                if (catalog != null)
                    scriptParams.put("CatalogName", catalog);
                if (schemaPattern != null)
                    scriptParams.put("SchemaName", schemaPattern);
                if (functionNamePattern != null)
                    scriptParams.put("FunctionName", functionNamePattern);
            }
            List results = null;
            try {
                results = executeScript(null, null, null, 0, scriptPath, scriptParams, 0, CallType.CALL_TABLE_META);
            } catch (ActionException e) {
                if (context.getFlag(SettingKey.CaseSensitive, false) &&
                        StringUtils.equal("404", ErrorUtils.getErrorCode((ErrorFactory) null, e))) {
                    throw ErrorUtils.wrapException(e, new ErrorFactory.ErrorBuilder()
                            .source(ErrorSource.RSB)
                            .message(e.getMessage() + "\r\n" +
                                    MessageBuilder.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", Config.productName))
                            .property("exception.code", "404")
                            .build());
                }
                throw e;
            }
            int seq = 0;
            List pinfos = new ArrayList();
            KeyValueCollector collector = new KeyValueCollector(null);
            for (ColumnRecord nv : (List<ColumnRecord>) results) {
                String cat = nv.get("BaseCatalogName");
                String sch = nv.get("BaseSchemaName");
                String func = nv.get("FunctionName");
                // Rows without a function name are skipped without using an ordinal.
                if (StringUtils.isEmpty(func))
                    continue;

                String name = nv.get("ParameterName");
                String direction = nv.get("Direction");
                String type = nv.get("DataTypeName");
                String size = nv.get("ColumnSize");
                // A missing size falls back to 2000, as for procedure parameters.
                if (StringUtils.isEmpty(size))
                    size = Integer.toString(2000);
                String scale = nv.get("NumericScale");
                String desc = nv.get("Description");
                boolean isNullable = StringUtils.toBoolean(nv.get("IsNullable"), true);
                boolean isRequired = StringUtils.toBoolean(nv.get("IsRequired"), false);
                boolean isSensitive = StringUtils.toBoolean(nv.get("IsSensitive"), false);
                List attributes = collector.collectPairs(nv);
                ParameterInfo pri = TypeUtil.createParameter(
                        formatCatalog(cat),
                        formatSchema(sch), func, name,
                        direction, isNullable, isRequired, isSensitive, type,
                        size, scale, desc, seq++, attributes);
                pinfos.add(pri);
            }
            return (ParameterInfo[]) pinfos.toArray(new ParameterInfo[pinfos.size()]);
        }
        if (delegate != null)
            return delegate.getFunctionColumns(catalog, schemaPattern, functionNamePattern);
        return new ParameterInfo[0];
    }

    /**
     * Binds parameters, then sends CREATE, DROP and ALTER TABLE to the `sys_tables` helpers and
     * every other request to a data or call script via the inherited `executeCall`. The delegate
     * runs only when no result was produced, as happens when a DDL helper finds no `sys_tables`
     * script.
     */
    @Override
    public QueryResult executeCommand(CommandContext command, ParameterSet params, int requiredRows) throws Exception {
        QueryResult resultSet = null;
        RequestInfo info = command.getRequestInfo();
        ParsedQuery rsdc = info.getQuery();

        // Parameters are bound into the parsed query now, unless the request only wants the schema
        // or the context defers binding.
        if (!RowLimits.isSchemaOnly(requiredRows)) {
            if (!context.isDeferredBinding()) {
                QueryUtils.bindParameters(rsdc, params, context.getBindOptions());
            }
        }
        if (rsdc.getCreateTable() != null) {
            resultSet = createTable(info);
        } else if (rsdc.getDropTable() != null) {
            resultSet = dropTable(info);
        } else if (rsdc.getAlterTable() != null) {
            resultSet = alterTable(info);
        } else {
            int type = info.getRequestType();
            String tableName = getTableName(info, type);
            // A table name carrying a recognised suffix is stripped before it reaches the script
            // as its Table input.
            if (TableNames.hasSuffix(tableName))
                tableName = TypeUtil.stripTableSuffix(tableName);

            // plain data requests go to sys_data, everything else to sys_call
            boolean dataRequest = type == 1
                    && !rsdc.isProcedureCall().booleanValue();
            // Unlike the metadata methods, these paths are joined straight onto the context
            // location instead of going through `readSysScript`.
            String scriptName = dataRequest ? StringUtils.joinPath(context.getLocation(),
                    "sys_data.rsd")
                    : StringUtils.joinPath(context.getLocation(),
                    "sys_call.rsd");
            Hashtable scriptParams = null;
            // Pass-through requests get an empty input set, with no script check and no method
            // flags.
            if (QueryUtils.isPassThrough(context, info)) {
                scriptParams = new Hashtable();
            } else if (info.getRequestType() != 4 && !rsdc.isProcedureCall().booleanValue()) {
                // For table requests the chosen script must resolve in the repository, otherwise
                // the table name is reported as not valid.
                TypeInfoRecord entry = getScriptRepository().resolveFile(scriptName);
                if (entry == null)
                    throw ErrorUtils.createException(ErrorSource.RSB,
                            "<{0}> is not a valid table.", new Object[]{tableName});

                // With RequiresInputArgs, the inputs are resolved from the request and its bound
                // parameters; otherwise the script starts with no inputs.
                boolean requiresInputArgs = context.getFlag(SettingKey.RequiresInputArgs, false);
                if (requiresInputArgs)
                    scriptParams = new ParameterResolver(context).resolve(info, params);
                else
                    scriptParams = new Hashtable();

                // On the first table request, the script's method list is parsed into flags,
                // cached in `methodFlags` and applied to the query. If the script has no method
                // list, the field stays -1, no flags are applied, and the lookup repeats on the
                // next request.
                if (methodFlags == -1) {
                    ParquetDataSource source = getScriptRepository();
                    ScriptFile metadata = source.loadFile(source.resolveFile(scriptName));
                    if (metadata != null && metadata.getScriptInfo().getMethods() != null) {
                        ColumnRecord nv = RecordFactory.create();
                        nv.set("rsb:methods", metadata.getScriptInfo().getMethods().text);
                        this.methodFlags = parseMethods(nv.get("rsb:methods"));
                        applyMethods(info.getQuery(), methodFlags);
                    }
                } else
                    applyMethods(info.getQuery(), methodFlags);
            } else {
                // Procedure calls and the remaining request type take their ExecutionPlan from the
                // statement, but only when the command is a ScriptCommand holding a
                // ProcedureStatement; otherwise the plan is null.
                ExecutionPlan plan = null;
                if (command instanceof ScriptCommand) {
                    ScriptCommand dc = (ScriptCommand) command;
                    BaseStatement dlcData = dc.getStatement();
                    if (null != dlcData) {
                        if (dlcData instanceof ProcedureStatement) {
                            plan = ((ProcedureStatement) dlcData).getExecutionPlan();
                        }
                    }
                }
                // ValidateStoredProcedureParameters defaults to true, and then the call script
                // must expose the looked-up method, or the name is reported as not a valid stored
                // procedure.
                if (context.getBoolean("ValidateStoredProcedureParameters", true)) {
                    if (null == findMethod(scriptName, 7)) {
                        throw ErrorUtils.createException(ErrorSource.RSB,
                                "<{0}> is not a valid stored procedure.", new Object[]{tableName});
                    }

                }
                scriptParams = buildProcedureParams(info, params, plan);
            }
            // Table is added last, so it replaces any resolved input that had the same name.
            if (scriptParams != null)
                scriptParams.put("Table", tableName);
            resultSet = super.executeCall(command,
                    info,
                    params, requiredRows,
                    scriptName, scriptParams);
        }

        // A null result from a DDL helper (no `sys_tables` script) or from the script call hands
        // the command to the delegate.
        if (resultSet == null && delegate != null)
            resultSet = delegate.executeCommand(command, params, requiredRows);

        return resultSet;
    }

    /**
     * The delegate is tested first, so a failure there stops the script test. A TestConnectionOp
     * class from the context is instantiated and run on a fresh repository connection; otherwise
     * `sys_connect` runs. Without either, the method throws an error with code 600.
     */
    @Override
    public void testConnection() throws Exception {
        if (delegate != null)
            delegate.testConnection();
        Class cmd = (Class) context.getValue(SettingKey.TestConnectionOp);
        Command testOp = null;
        if (cmd != null)
            testOp = (Command) StringUtils.newInstance(cmd);

        if (testOp != null) {
            getScriptRepository().createConnection((EngineRequest) null, (ResultCollector) null).execute(testOp);
        } else {
            String scriptPath = readSysScript("sys_connect");
            if (StringUtils.isEmpty(scriptPath))
                throw ErrorUtils.createException((new ErrorFactory.ErrorBuilder()).source(ErrorSource.RSB)
                        .property(MessageBuilder.MESSAGE,
                                "This provider does not support testing connections.")
                        .property("exception.code", "600")
                        .build());
            executeScript(null, null, null, 0, scriptPath, null, 0,
                    CallType.CALL_CONNECT);
        }
    }

    /**
     * Connects the delegate first. With connection pooling, it runs `sys_connect.rsd` when that
     * file exists under the context location or among the resources. With GenerateSchemaFiles set
     * to "OnStart", it then writes schema files for every table and view.
     */
    @Override
    public void connect() throws Exception {
        if (delegate != null)
            delegate.connect();

        boolean usePooling = context.hasFlag(SettingKey.UseConnectionPooling);
        if (usePooling) {
            String scriptFile = "sys_connect.rsd";
            if (StringUtils.fileExists(StringUtils.joinPath(context.getLocation(), scriptFile))
                    || getResources().hasScript(scriptFile))
                executeScript(null, null, null, 0, StringUtils.joinPath(context.getLocation(),
                        scriptFile), null, 0, CallType.CALL_CONNECT);
        }

        if (!generatingSchema) {
            boolean setThreadDataSource = false;
            try {
                generatingSchema = true;
                String gen = context.getSetting("GenerateSchemaFiles");
                boolean override = context.getBoolean("_ignore_generateschemafiles", false);
                if (StringUtils.equalsIgnoreCase("OnStart", gen) && !override) {
                    if (getThreadScope().getDataSource() != null) {
                        getThreadScope().enter();
                        setThreadDataSource = true;
                    }
                    // Null catalog and schema ask for tables and views in all catalogs and
                    // schemas.
                    generateSchemaFiles(null, null);
                }
            } finally {
                if (setThreadDataSource)
                    getThreadScope().exit();

                generatingSchema = false;
            }
        }
    }

    /**
     * The delegate disconnects first, and its exceptions propagate before the script runs.
     * Failures of `sys_disconnect` are only logged, so a script error never stops the disconnect.
     */
    @Override
    public void disconnect() throws Exception {
        if (delegate != null)
            delegate.disconnect();
        try {
            String scriptPath = readSysScript("sys_disconnect");
            if (!StringUtils.isEmpty(scriptPath))
                executeScript(null, null, null, 0, scriptPath, new Hashtable(), 0,
                        CallType.CALL_DISCONNECT);
        } catch (Exception e) {
            context.log(0, LogCategory.MESSAGE, StringUtils.getMessage(e));
        }
    }

    /**
     * Passes the call straight to the inherited implementation and returns its result unchanged.
     */
    @Override
    protected QueryResult executeCall(CommandContext command, RequestInfo info, ParameterSet params, int requiredRows,
                                      String scriptPath, Hashtable scriptParams) throws Exception {
        QueryResult resultSet = super.executeCall(command,
                info,
                params, requiredRows,
                scriptPath, scriptParams);
        return resultSet;
    }

    /**
     * Turns script column rows into ColumnInfo objects. Visible columns get ordinals 0, 1, 2 in
     * row order, and hidden columns are appended after them with the following ordinals. When
     * `hidden` is false, hidden columns are dropped entirely.
     */
    public ColumnInfo[] buildColumns(String tableName, List<ColumnRecord> records, boolean hidden)
            throws ActionException {
        List columns = new ArrayList();

        List rowIdColumns = new ArrayList();
        int ordinalPosition = 0;
        boolean multiSchemas = context.hasFlag(SettingKey.SupportsMultipleSchemas);
        boolean multiCatalogs = context.hasFlag(SettingKey.SupportsMultipleCatalogs);
        boolean normalize = context.getBoolean("Normalizeschema", false);
        String catName = context.getDefaultCatalog();
        String schName = context.getDefaultSchema();
        boolean toUpperCase = context.isUpperCaseIdentifiers();
        initColumnNames();
        KeyValueCollector collector = new KeyValueCollector(columnNames);
        SqlTypeMapper typeMap = context.getTypeMapper();
        for (int i = 0; i < records.size(); i++) {
            ColumnRecord colNv = records.get(i);
            // Each slot of the caller's list is set to null once read, so after this call the list
            // holds only nulls and must not be reused.
            records.set(i, null);

            // SystemDataType is used only when DataTypeName is empty.
            String rsbDataType = colNv.get("DataTypeName");
            if (StringUtils.isEmpty(rsbDataType))
                rsbDataType = colNv.get("SystemDataType");

            String refCol = colNv.get("References");
            // A non-empty References value marks a foreign key. Keys and foreign keys both pass
            // true as the last argument of the type mapper calls below.
            boolean isFk = !StringUtils.isEmpty(refCol);
            boolean isKey = StringUtils.toBoolean(colNv.get("IsKey"), false);
            boolean isReadOnly = StringUtils.toBoolean(colNv.get("IsReadOnly"), false);
            boolean isDBGenerated = StringUtils.toBoolean(colNv.get("IsDBGenerated"), false);
            boolean isAutoIncrement = StringUtils.toBoolean(colNv.get("IsAutoIncrement"), false);
            String scale = colNv.get("NumericScale");
            if (scale == null)
                scale = colNv.get("NumericScale");
            if (scale == null)
                scale = colNv.get("decimal_digits");
            if (scale == null)
                scale = colNv.get("scale");
            String precision = colNv.get("NumericPrecision");
            if (precision == null)
                precision = colNv.get("precision");

            String columnType = mapDataType(rsbDataType);
            String size = colNv.get("ColumnSize");
            // A "longvarchar" type takes the provider's `longVarCharSize`; otherwise a missing or
            // unparseable ColumnSize becomes -1.
            int columnSize = (StringUtils.equal("longvarchar", rsbDataType)) ? longVarCharSize : (size == null)
                    ? -1
                    : StringUtils.toInt(size, -1);
            int scaleInt;
            int precisionInt;
            int columnLength;
            int sqlType;
            TypeInfo typeInfo;
            // An unmapped type name is resolved from its own SQL type code but reported as a
            // "string" column of SQL type 12 with scale and precision 0, and its length is worked
            // out by `resolveSize`.
            if (columnType == null) {
                int javaType = TypeUtil.sqlTypeCode(rsbDataType);

                try {
                    typeInfo = typeMap.resolveType(javaType, Integer.valueOf(columnSize),
                            precision, scale, (isKey || isFk));
                } catch (Exception e) {
                    throw ErrorUtils.createException(e, ErrorSource.RSB);
                }

                scaleInt = 0;
                precisionInt = 0;
                columnType = "string";

                columnLength = typeMap.resolveSize(javaType, typeInfo.size, typeInfo.precision, columnType, (isKey || isFk));
                // java.sql.Types.VARCHAR
                sqlType = 12;

            } else {
                // A mapped type takes length, scale and precision from the resolved TypeInfo.
                sqlType = TypeUtil.sqlTypeCode(columnType);

                try {
                    typeInfo = typeMap.resolveType(sqlType, Integer.valueOf(columnSize),
                            precision, scale, (isKey || isFk));
                } catch (Exception e) {
                    throw ErrorUtils.createException(e, ErrorSource.RSB);
                }
                columnLength = typeInfo.size;
                scaleInt = typeInfo.scale;
                precisionInt = typeInfo.precision;
            }

            String nullableVal = colNv.get("IsNullable");
            if (nullableVal == null)
                nullableVal = colNv.get("is_nullable");
            // IsNullable is read first, then is_nullable. With neither present, key columns
            // default to not nullable and all others to nullable.
            boolean isNullable = StringUtils.toBoolean(nullableVal, !isKey);

            // Without an explicit IsOwnedByDB value, only a read-only key column counts as owned
            // by the database.
            boolean isOwnedByDb = StringUtils.toBoolean(colNv.get("IsOwnedByDB"),
                    isKey && isReadOnly);
            boolean hide = StringUtils.toBoolean(colNv.get("IsHidden"), false);
            // With the Normalizeschema setting on, a column whose Normalized value is explicitly
            // false is hidden, just as if IsHidden were set.
            if (!hide && normalize) {
                String normalized = colNv.get("Normalized");
                if (!StringUtils.isEmpty(normalized) && !StringUtils.toBoolean(normalized, true))
                    hide = true;
            }
            if (!hidden && hide)
                continue;

            // `catName` and `schName` are declared outside the loop, so a value set by one row
            // carries over to later rows that lack the column.
            if (multiSchemas || multiCatalogs) {
                if (colNv.get("BaseCatalogName") != null)
                    catName = colNv.get("BaseCatalogName");
                if (multiSchemas && colNv.get("BaseSchemaName") != null)
                    schName = colNv.get("BaseSchemaName");
            }

            String tabName = colNv.get("TableName");
            // Rows without their own TableName take the table name passed in.
            if (tabName == null)
                tabName = tableName;

            String colName = colNv.get("ColumnName");
            if (toUpperCase) {
                if (catName != null)
                    catName = catName.toUpperCase();
                if (schName != null)
                    schName = schName.toUpperCase();
                if (tabName != null)
                    tabName = tabName.toUpperCase();
                if (colName != null)
                    colName = colName.toUpperCase();
            }

            // Hidden columns get a placeholder ordinal of 0 and do not advance the visible count;
            // they are renumbered below.
            int pos = hide ? 0 : ordinalPosition++;

            int binaryFormat = TypeUtil.binaryFormat(columnType);
            String descr = colNv.get("Description");

            List extendedInfo = collector.collectPairs(colNv);

            if (hide) {
                rowIdColumns.add(new ColumnInfo(0, catName, schName,
                        tabName, colName, sqlType, binaryFormat, columnLength,
                        scaleInt, precisionInt, isDBGenerated, isOwnedByDb, hide,
                        isNullable, isReadOnly, isKey, isAutoIncrement, descr,
                        refCol, extendedInfo));
            } else {
                columns.add(new ColumnInfo(pos, catName, schName,
                        tabName, colName, sqlType, binaryFormat, columnLength,
                        scaleInt, precisionInt, isDBGenerated, isOwnedByDb, hide,
                        isNullable, isReadOnly, isKey, isAutoIncrement, descr,
                        refCol, extendedInfo));
            }
        }

        // hidden columns are numbered after all visible ones
        for (ColumnInfo column : (List<ColumnInfo>) rowIdColumns) {
            // Each hidden column is rebuilt with the next free ordinal and all other properties
            // copied. With three visible columns (0 to 2) and two hidden ones, the hidden ones
            // become 3 and 4.
            columns.add(ColumnInfo.copyWithOrdinal(column,
                    ordinalPosition++, column.getCatalog(), column.getSchema(), column
                            .getTable(), column.getColumnName(), column
                            .getDataType(), column.getBinaryFormat(), column
                            .getLength(), column.getScale(), column
                            .getPrecision(), column.isDbGenerated(), column
                            .isOwnedByDb(), column.isHidden(), column.isNullable(),
                    column.isReadOnly(), column.isKey(), column.isAutoIncrement(), column
                            .getDescription(), column.getReferences(), column.getExtendedInfo(), column.getSourceInfo()));
        }
        return (ColumnInfo[]) columns.toArray(new ColumnInfo[columns.size()]);
    }

    /**
     * Returns null when `sys_tablecolumns` does not exist, which lets `getColumns` fall back to
     * the delegate. Filters are passed only when given, and hidden columns are kept in the result.
     */
    private ColumnInfo[] getTableColumns(String catalog, String schema, String table)
            throws Exception {
        List columns = new ArrayList();
        String path = readSysScript("sys_tablecolumns");
        if (!StringUtils.isEmpty(path)) {
            Hashtable inParams = new Hashtable();
            if (table != null)
                inParams.put("TableName", table);
            if (catalog != null)
                inParams.put("CatalogName", catalog);
            if (schema != null)
                inParams.put("SchemaName", schema);
            // When the context has metadata disabled, the script is not run and the empty list
            // gives an empty array, not null, so the delegate is not asked either.
            if (columns.size() == 0 && !context.isMetadataDisabled()) {
                try {
                    columns = executeScript(null, null, null, 0, path, inParams, 0,
                            CallType.CALL_TABLE_META);
                } catch (ActionException e) {
                    if (context.getFlag(SettingKey.CaseSensitive, false) &&
                            StringUtils.equal("404", ErrorUtils.getErrorCode((ErrorFactory) null, e))) {
                        throw ErrorUtils.wrapException(e, new ErrorFactory.ErrorBuilder()
                                .source(ErrorSource.RSB)
                                .message(e.getMessage() + "\r\n" +
                                        MessageBuilder.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", Config.productName))
                                .property("exception.code", "404")
                                .build());
                    }
                    throw e;
                }
            }

            return buildColumns(table, columns, true);
        }

        return null;
    }

    /**
     * Returns null only when `sys_tables` is missing. Otherwise it runs the script, filters its
     * rows by table type and by catalog and schema name, and maps them to TableInfo objects; a
     * script with no matching rows gives an empty array.
     */
    private TableInfo[] fetchTables(String catalog,
                                    String schemaPattern, String tableNamePattern, String[] types) throws Exception {
        String path = readSysScript("sys_tables");
        if (!StringUtils.isEmpty(path)) {
            Hashtable inParams = new Hashtable();
            if (catalog != null)
                inParams.put("CatalogName", catalog);
            if (schemaPattern != null)
                inParams.put("SchemaName", schemaPattern);
            if (tableNamePattern != null)
                inParams.put("TableName", tableNamePattern);
            // The requested types are passed to the script as a List.
            if (types != null)
                inParams.put("TableType", Arrays.asList(types));

            List records = null;
            List tables = new ArrayList();

            if (records == null || records.size() < 1) {
                try {
                    records = executeScript(null, null, null, 0, path, inParams, 0,
                            CallType.CALL_TABLE_META);
                } catch (ActionException e) {
                    if (context.getFlag(SettingKey.CaseSensitive, false) &&
                            StringUtils.equal("404", ErrorUtils.getErrorCode((ErrorFactory) null, e))) {
                        throw ErrorUtils.wrapException(e, new ErrorFactory.ErrorBuilder()
                                .source(ErrorSource.RSB)
                                .message(e.getMessage() + "\r\n" +
                                        MessageBuilder.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.", Config.productName))
                                .property("exception.code", "404")
                                .build());
                    }
                    throw e;
                }
            }
            // Table names from the ReplicationSkipGetDeleted setting are lower-cased into a lookup
            // table, so the comparison below ignores case.
            Hashtable tableSupportGetDeleted = new Hashtable();
            String[] tb2skip = context.getList(SettingKey.ReplicationSkipGetDeleted);
            for (int i = 0; i < tb2skip.length; i++)
                tableSupportGetDeleted.put(tb2skip[i].toLowerCase(), true);

            KeyValueCollector collector = new KeyValueCollector(null);
            for (ColumnRecord nv : (List<ColumnRecord>) records) {
                String type = nv.get("TableType");
                // When types are requested, rows with no type or a type outside the list are
                // dropped.
                if (types != null && (StringUtils.isEmpty(type) || !StringUtils.contains(types, type)))
                    continue;

                String cat = nv.get("BaseCatalogName");
                String sch = nv.get("BaseSchemaName");
                String tab = nv.get("TableName");
                String descr = nv.get("Description");
                boolean hidden = StringUtils.toBoolean(nv.get("IsHidden"), false);


                // As in the procedure lookups, a row is excluded only when both names are present
                // and differ ignoring case.
                boolean catMatch = catalog != null && cat != null && !catalog.equalsIgnoreCase(cat)
                        ? false
                        : true;
                boolean schemaMatch = schemaPattern != null && sch != null && !schemaPattern.equalsIgnoreCase(sch)
                        ? false
                        : true;
                if (catMatch && schemaMatch) {
                    // SupportGetDeleted defaults to true, but a table named in the skip list is
                    // forced to false.
                    boolean supportGetDeleted = StringUtils.toBoolean(nv.get("SupportGetDeleted"), true);
                    if (supportGetDeleted && tableSupportGetDeleted.containsKey(StringUtils.toLowerCase(tab)))
                        supportGetDeleted = false;
                    // The normalised value is written back into the row before it is collected, so
                    // the table's attributes carry "true" or "false".
                    nv.set("SupportGetDeleted", supportGetDeleted ? "true" : "false");
                    List attributes = collector.collectPairs(nv);
                    TableInfo table =
                            new TableInfo(formatCatalog(cat),
                                    formatSchema(sch), tab, type, null, descr, hidden, attributes);
                    tables.add(table);
                }
            }
            return (TableInfo[]) tables.toArray(new TableInfo[tables.size()]);
        }
        return null;
    }

    /**
     * Returns null when there is no `sys_tables` script, which sends the command to the delegate.
     * Unless the context skips the create check, the script's methods must include "post" and the
     * table must not already exist. IF NOT EXISTS on an existing table returns an empty result
     * instead of an error.
     */
    private QueryResult createTable(RequestInfo info) throws Exception {
        ParsedQuery rsdc = info.getQuery();
        String path = readSysScript("sys_tables");
        if (StringUtils.isEmpty(path))
            return null;

        CreateTableStatement action = rsdc.getCreateTable();
        Hashtable inParams = new Hashtable();
        inParams.put("table", action.getTableName());
        inParams.put("query", rsdc.getText());
        // Column definitions travel as parallel lists, one list per attribute.
        putColumnParams(inParams, action.getColumns(), false);
        boolean ignoreTableCheck = false;
        if (context.ignoresTableCheck("create"))
            ignoreTableCheck = true;

        if (!ignoreTableCheck) {

            // The first row's `info:methods` value is searched case-insensitively for "post"; a
            // missing value also counts as unsupported.
            List methodResults = getScriptInfo(path, true);
            ColumnRecord methodRow = (ColumnRecord) methodResults.get(0);
            String mFlags = methodRow.get("info:methods");
            if (mFlags == null || !mFlags.toLowerCase().contains("post"))
                throw ErrorUtils.createException(ErrorSource.RSB,
                        "The query cannot be executed: [CREATE TABLE] is not supported.");

            // The existence check looks the table up by name alone, with null catalog and schema.
            if (context.findTables(null, null, action.getTableName()).size() > 0) {
                if (action.ifNotExists()) {
                    QueryResult result;
                    ResultBuilder dsr = new ResultBuilder(context, null);
                    result = dsr.setColumns(new ColumnInfo[0], new Vector()).build();
                    return result;
                }
                throw ErrorUtils.createException(ErrorSource.RSB,
                        "The table [{0}] already exists.",
                        new Object[]{action.getTableName()});
            }
        }
        // A temporary command carries the parsed query to the script and is closed in the finally
        // block even when the script fails; success is reported as an update count of 0.
        ScriptCommand command = new ScriptCommand(context, new RequestInfo(rsdc,
                1, null, null));
        try {
            executeScript(command, command.getRequestInfo(), null, 0,
                    path, inParams, 1, CallType.CALL_TABLE_DATA);
            QueryResult result;
            ResultBuilder dsr = new ResultBuilder(context, null);
            result = dsr.setUpdateCount(0).build();
            return result;

        } finally {
            command.close();
        }
    }

    /**
     * Returns null without a `sys_tables` script. Unless the drop check is skipped, the script's
     * methods must include "delete" and the table must exist. For a missing table with IF EXISTS,
     * the result has an update count of -1 instead of an error.
     */
    private QueryResult dropTable(RequestInfo info) throws Exception {
        ParsedQuery rsdc = info.getQuery();
        String path = readSysScript("sys_tables");
        if (StringUtils.isEmpty(path))
            return null;
        DropTableCommand action = rsdc.getDropTable();
        Hashtable inParams = new Hashtable();
        inParams.put("table", action.getTableName());
        inParams.put("query", rsdc.getText());

        boolean ignoreTableCheck = false;
        if (context.ignoresTableCheck("drop"))
            ignoreTableCheck = true;

        if (!ignoreTableCheck) {

            List methodResults = getScriptInfo(path, true);
            ColumnRecord methodRow = (ColumnRecord) methodResults.get(0);
            String mFlags = methodRow.get("info:methods");
            if (mFlags == null || !mFlags.toLowerCase().contains("delete"))
                throw ErrorUtils.createException(ErrorSource.RSB,
                        "The query cannot be executed: [DROP TABLE] is not supported.");

            // Unlike the create check, this lookup uses the catalog, schema and table parts of the
            // table reference.
            SqlBuilder sb = action.getTableRef();
            if (context.findTables(
                    sb.getCatalog(), sb.getSchema(), sb.getTable()).size() <= 0) {
                if (action.ifExists()) {
                    QueryResult result;
                    ResultBuilder dsr = new ResultBuilder(context, null);
                    result = dsr.setUpdateCount(-1).build();
                    return result;
                }
                throw ErrorUtils.createException(ErrorSource.RSB,
                        "The table [{0}] does not exist.",
                        new Object[]{action.getTableName()});
            }
        }

        ScriptCommand command = new ScriptCommand(context, new RequestInfo(rsdc,
                1, null, null));
        try {
            executeScript(command, command.getRequestInfo(), null, 0,
                    path, inParams, 3, CallType.CALL_TABLE_DATA);
            QueryResult result;
            ResultBuilder dsr = new ResultBuilder(context, null);
            result = dsr.setUpdateCount(0).build();
            return result;
        } finally {
            command.close();
        }
    }

    /**
     * Checks for `sys_tables.rsd` as a file under the context location or among the resources,
     * instead of going through the repository. ADD, ALTER and DROP COLUMN set the `alteroption`
     * input; other alter types leave it unset.
     */
    private QueryResult alterTable(RequestInfo info) throws Exception {
        ParsedQuery rsdc = info.getQuery();
        String scriptFileName = "sys_tables.rsd";
        String path = StringUtils.joinPath(context.getLocation(), scriptFileName);
        if (!StringUtils.exists(new File(path))
                && !getResources().hasScript(scriptFileName))
            return null;

        AlterTableStatement action = rsdc.getAlterTable();
        Hashtable inParams = new Hashtable();
        inParams.put("table", action.getTableName());
        inParams.put("query", rsdc.getText());
        AlterAction alterCommand = action.getAction();
        switch (alterCommand.getAlterType()) {
            case ADD_COLUMN:
                inParams.put("alteroption", "ADD COLUMN");
                break;
            case ALTER_COLUMN:
                inParams.put("alteroption", "ALTER COLUMN");
                break;
            case DROP_COLUMN:
                inParams.put("alteroption", "DROP COLUMN");
                break;
            default:
                break;
        }
        putColumnParams(inParams, alterCommand.getColumns(), alterCommand.getAlterType() == AlterType.DROP_COLUMN);
        boolean ignoreTableCheck = false;
        if (context.ignoresTableCheck("alter"))
            ignoreTableCheck = true;

        if (!ignoreTableCheck) {

            List methodResults = getScriptInfo(scriptFileName, true);
            ColumnRecord methodRow = (ColumnRecord) methodResults.get(0);
            String mFlags = methodRow.get("info:methods");
            // An ALTER needs the script's methods to include "merge".
            if (mFlags == null || !mFlags.toLowerCase().contains("merge"))
                throw ErrorUtils.createException(ErrorSource.RSB,
                        "The query cannot be executed: [ALTER TABLE] is not supported.");

            SqlBuilder op = action.getTableRef();
            if (context.findTables(
                    op.getCatalog(), op.getSchema(), op.getTable()).size() <= 0) {
                // For a missing table with IF EXISTS, an empty column result is returned instead
                // of an error.
                if (action.ifExists()) {
                    QueryResult result;
                    ResultBuilder dsr = new ResultBuilder(context, null);
                    result = dsr.setColumns(new ColumnInfo[0], new Vector()).build();
                    return result;
                }
                throw ErrorUtils.createException(ErrorSource.RSB,
                        "The table [{0}] does not exist.",
                        new Object[]{action.getTableName()});
            }
        }
        ScriptCommand command = new ScriptCommand(context, new RequestInfo(rsdc,
                1, null, null));
        try {
            executeScript(command, command.getRequestInfo(), null, 0, scriptFileName,
                    inParams, 2, CallType.CALL_TABLE_DATA);
            QueryResult result;
            ResultBuilder dsr = new ResultBuilder(context, null);
            result = dsr.setUpdateCount(0).build();
            return result;
        } finally {
            command.close();
        }
    }

    /**
     * Stores one list per column attribute under lower-case keys; index i of every list describes
     * the same column i. Key and nullable flags become "true" or "false" strings, while size,
     * scale, default and auto-increment values are added as they are. With null columns, no keys
     * are added at all.
     */
    private static void putColumnParams(Hashtable params, ColumnDefinitionList<ColumnDefinition> columns,
                                        boolean serialize) throws ActionException {
        if (columns != null) {
            List names = new ArrayList();
            List types = new ArrayList();
            List rsbTypes = new ArrayList();
            List isKeyValues = new ArrayList();
            List sizes = new ArrayList();
            List scales = new ArrayList();
            List isNullables = new ArrayList();
            List defaults = new ArrayList();
            List autoIncrements = new ArrayList();

            for (ColumnDefinition colDef : columns) {
                names.add(colDef.name);
                types.add(colDef.dataType);
                rsbTypes.add(colDef.rsbDataType);
                isKeyValues.add((colDef.isKey) ? "true"
                        : "false");
                sizes.add(colDef.size);
                scales.add(colDef.scale);
                isNullables.add((colDef.nullable) ? "true"
                        : "false");
                defaults.add((colDef.defaultValue));

                autoIncrements.add((colDef.autoIncrement));
            }

            params.put("columnname", names);
            params.put("datatype", types);
            params.put("rsbdatatype", rsbTypes);
            params.put("iskey", isKeyValues);
            params.put("columnsize", sizes);
            params.put("scale", scales);
            params.put("isnullable", isNullables);
            params.put("columndefault", defaults);
            params.put("autoincrement", autoIncrements);
        }
    }

    /**
     * Builds a flat list alternating name and first value, such as [TableName, Orders,
     * Description, ...]. Columns whose first value is null are left out entirely.
     */
    private static List<String> toAttributeList(ColumnRecord record) throws ActionException {
        String[] names = record.getNames();
        List attributes = new ArrayList();
        for (String name : names)
            if (record.get(name, 0) != null) {
                attributes.add(name);
                attributes.add(record.get(name, 0));
            }
        return attributes;
    }

    /**
     * Filled on first use and reused afterwards; `buildColumns` calls this before building its
     * collector.
     */
    private static void initColumnNames() {
        if (columnNames == null)
            columnNames = new String[]
                    {"IsKey",
                            "IsReadOnly", "IsDBGenerated", "IsAutoIncrement",
                            "NumericScale",
                            "ColumnSize", "IsNullable", "TableName",
                            "IsOwnedByDB", "IsHidden",
                            "ColumnName", "BaseCatalogName",
                            "BaseSchemaName", "Description",
                            "References", "DataTypeName",
                            "decimal_digits",
                            "scale"};
    }

    /**
     * Writes a schema file for one table by running `CreateSchema.rsb` with TableName and a
     * FileName of the table name plus `.rsd` under the context location. For table "Orders" the
     * output is that location joined with "Orders.rsd". Failures while running the script are
     * logged, not thrown.
     */
    private void generateSchemaFile(String catalog, String schema, String table)
            throws ActionException {
        context.trace(2048, "CREATE SCHEMA");
        String schFile = "CreateSchema";
        String tabScript = table + "."
                + "rsd";
        try {
            // When the table's metadata already resolves as MetadataSource.FROM_SCRIPTINFO, no
            // file is written. If the lookup itself throws, generation goes ahead.
            if (TypeUtil.resolveSource(context.getLocation(),
                    getResources(), table) == MetadataSource.FROM_SCRIPTINFO)
                return;
        } catch (Exception e) {
            // a failed lookup falls through to generating the file
        }
        Hashtable params = new Hashtable();
        String outputName = "FileName";
        String res = context.getLocation();
        // The output directory is created when it does not exist yet, so the script can write into
        // it.
        if (!StringUtils.fileExists(res)) {
            StringUtils.createDirectory(res);
        }
        params.put("TableName", table);
        params.put(outputName, StringUtils.joinPath(res, tabScript));
        boolean multiSchemas = context.hasFlag(SettingKey.SupportsMultipleSchemas);
        // Schema and catalog are passed only when the provider supports several of them. An empty
        // value falls back to the "schema" or "catalog" setting, and stays out when that is empty
        // too.
        if (multiSchemas) {
            if (StringUtils.isEmpty(schema))
                schema = context.getSetting("schema");
            if (!StringUtils.isEmpty(schema))
                params.put("SchemaName", schema);
        }
        boolean multiCatalogs = context
                .hasFlag(SettingKey.SupportsMultipleCatalogs);
        if (multiCatalogs) {
            if (StringUtils.isEmpty(catalog))
                catalog = context.getSetting("catalog");
            if (!StringUtils.isEmpty(catalog))
                params.put("CatalogName", catalog);
        }

        try {
            executeScript(null, null, null, 0,
                    schFile + "." + "rsb", params, 1,
                    CallType.CALL_TABLE_DATA);
        } catch (Exception ex) {
            context.log(0, LogCategory.MESSAGE, StringUtils
                    .getMessage(ex));
        }
    }

    /**
     * Fetches tables and views separately. A failed fetch is logged and leaves that list empty, so
     * the other list is still processed. Only entries typed "TABLE" from the table list and "VIEW"
     * from the view list, ignoring case, get a schema file.
     */
    private void generateSchemaFiles(String catalog, String schemaPattern)
            throws ActionException {
        TableList tables = new TableList();
        TableList views = new TableList();
        try {
            tables = context.getTables(catalog, schemaPattern, null, false);
        } catch (Exception e) {
            context.getLogger().log(0,
                    LogCategory.EXCEPTION, e);
        }
        try {
            views = context.getViews(catalog, schemaPattern, null, false);
        } catch (Exception e) {
            context.getLogger().log(0,
                    LogCategory.EXCEPTION, e);
        }

        for (int i = 0; i < tables.size(); i++) {
            TableInfo table = tables.get(i);
            if (StringUtils.equalsIgnoreCase("TABLE", table.getType()))
                generateSchemaFile(table.getCatalog(), table.getSchema(), table.getName());
        }

        for (int i = 0; i < views.size(); i++) {
            TableInfo view = views.get(i);
            if (StringUtils.equalsIgnoreCase("VIEW", view.getType()))
                generateSchemaFile(view.getCatalog(),
                        view.getSchema(), view.getName());
        }
    }
}
