/*
 * Runs .rsd/.rsb scripts for one connection on a shared script engine. It resolves a table name to
 * script text or a path, lists the available scripts, and runs or prepares them in sessions.
 * createConnection builds the engine once under the lock and then opens a context per call,
 * filling the session with connection objects, request values and input parameters.
 * resolveFileWithFlags and listObjectsByFlags search embedded sources, the file source or
 * directory, and the script manager, selected by bits 4, 1 and 2. executeFile runs script text
 * through a one-entry cache of loaded ScriptFile objects that is guarded by the same lock.
 */
package TelnoLin;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class ParquetDataSource {

    /**
     * The single monitor that guards engine creation, scriptManager creation and the
     * cachedFile/cachedFileName pair.
     */
    private Object lock = new Object();
    /**
     * volatile so that the unlocked null check in createConnection sees a fully built engine once
     * another thread has published it.
     */
    private volatile ScriptEngine engine;
    private SystemTableCatalog scriptManager;
    private CoreConnection settings;
    private Connection options;
    private DataAccess dataAccess;
    private String homeDir;
    private EngineLogger logger;
    /**
     * One-entry cache: cachedFile is the loaded script whose source text equals cachedFileName,
     * and the two are set and cleared together under lock.
     */
    private String cachedFileName;
    private ScriptFile cachedFile;

    public ParquetDataSource(CoreConnection settings, DataAccess dataAccess) {
        this.settings = settings;
        this.options = settings.getConnection();
        this.dataAccess = dataAccess;
        this.logger = options == null ? null : options.getLogger();
    }

    /**
     * Returns a context on the shared engine with its session prepared. command and responder may
     * each be null: a null command skips the request variables, extensions and method override and
     * starts inputs empty, and a null responder adds no responder.
     */
    public ActionContext createConnection(EngineRequest command, ResultCollector responder) throws ActionException {
        ActionContext context = null;

        // create engine - only once
        if (engine == null) {
            // Double-checked creation: the first caller to find engine null builds it inside the
            // lock, and a thread that was waiting on the lock sees it set and skips creation.
            synchronized (lock) {
                if (engine == null) {
                    ScriptEngine newEngine = createEngine(this.options);

                    // the very first context is taken directly from the new engine
                    context = newEngine.openFirstContext();
                    // initialContext is cleared before engine is assigned, so other threads never
                    // see the engine while it still holds that first context.
                    newEngine.initialContext = null;
                    engine = newEngine;
                }
            }
        }

        // create connection to engine
        if (context == null)
            context = engine.openContext();

        // The context must be a ScriptCaller; any other ActionContext fails here with
        // ClassCastException.
        ScriptContext session = ((ScriptCaller) context).getSession();

        session.options.restricted = true;
        session.options.cacheFiles = true;

        // UseICoreConnectionInProvider (default false) decides whether scripts get the
        // CoreConnection wrapper or the plain Connection under the same "connection" variable.
        if (options.getFlag(SettingKey.UseICoreConnectionInProvider, false))
            session.setVariable("connection", this.settings);
        else
            session.setVariable("connection", this.options);

        session.addService("language.service", new ConnectionContext2(this.options));
        session.setVariable("dataaccess", this.dataAccess);
        session.setVariable("logger", this.options == null ? null : this.options.getLogger());
        session.setVariable("apicalllimiter", this.options.getApiCallLimiter());
        session.setVariable("statestore", new StateStore(this.options == null ? null : this.options.getLogger()));

        if (command != null) {
            session.setVariable("statement", command.getStatement());

            ParsedQuery q = command.getQuery();
            // The script receives a clone of the parsed statement rather than the request's own
            // instance; with no parsed query, "query" is null and "queryid" is empty.
            Statement i = (q == null ? null : (Statement) q.getStatement().clone());

            session.setVariable("query", i);
            session.setVariable("parameters", command.getParameters());
            session.setVariable("behavior", Integer.valueOf(command.getBehavior()));
            session.setVariable("queryid", q == null ? "" : q.getId());

            // Extensions are listed as connection, then query, then the request itself.
            SessionExtension[] extensions = new SessionExtension[] { new ConnectionExtension(getOptions()), new QueryExtension(i, command.getParameters(), command.getBehavior()), command };
            SessionExtensions.apply(session, extensions);
        }

        if (responder != null) {
            session.addResponder(new ResponderAdapter(responder));
        }

        // Inputs default to an empty table, so the method override below and applyInputParameters
        // always get a table.
        Hashtable inputs = command == null ? null : command.getInputs(); // custom input parameters
        if (inputs == null)
            inputs = new Hashtable();

        // override the x-http-method parameter with the real http method
        if (command != null) {
            // Maps the numeric method code onto the @x-http-method input and replaces any value
            // the caller supplied; for example, code 2 stores "MERGE". Codes outside 0–4 leave the
            // input as supplied.
            switch (command.getHttpMethod()) {
            case 0:
                inputs.put("@x-http-method", "GET");
                break;

            case 1:
                inputs.put("@x-http-method", "POST");
                break;

            case 2:
                inputs.put("@x-http-method", "MERGE");
                break;

            case 3:
                inputs.put("@x-http-method", "DELETE");
                break;

            case 4:
                inputs.put("@x-http-method", "GETDELETED");
                break;

            default:
                break;
            }
        }

        // Input parameters are applied last, after all the fixed session variables.
        ConnectionSettings4.applyInputParameters(session, inputs);

        return context;
    }

    public Connection getOptions() {
        return this.options;
    }

    /**
     * Checks only while the script manager has not been built. It resolves the schema name the
     * same way getScriptManager does and throws an RSB error if EnableScriptManagerValidation
     * (default true) is on and no provider is registered for that name.
     */
    public void validateSchema() throws ActionException {
        if (scriptManager == null) {
            String schemaName = null;

            // Multi-schema mode always uses "Parquet". Otherwise an empty schema, or one equal to
            // CustomizedDefaultSchemaName ignoring case, also falls back to it; for example,
            // schema "Sales" with that setting set to "sales" resolves to "Parquet".
            if (this.options.isEnabled(SettingKey.SupportsMultipleSchemas)) {
                schemaName = "Parquet";
            } else {
                schemaName = this.getOptions().getSchema();

                if (StringUtils.isNullOrEmpty(schemaName) || StringUtils.equalsIgnoreCase(schemaName, this.getOptions().getSetting("CustomizedDefaultSchemaName"))) {
                    schemaName = "Parquet";
                }
            }

            if (settings.getFlag(SettingKey.EnableScriptManagerValidation, true) && !SystemTableCatalog.hasProvider(schemaName)) {
                throw ErrorUtils.create(ErrorCodes.RSB, "Script manager is not registered for schema '{0}'. Please check whether the schema is valid.", new Object[] { schemaName });
            }
        }
    }

    public SystemTableCatalog getScriptManager() throws ActionException {
        // the reference of scriptManager won't change after creation, so alternating unlocked and locked modes in multi-thread scenario will safely return the same instance of script manager
        if (scriptManager != null)
            return scriptManager;

        synchronized (lock) {
            // Uses the same schema rule as validateSchema; the manager is looked up once here and
            // then reused for every later call.
            if (scriptManager == null) {
                String schemaName = null;

                if (this.options.isEnabled(SettingKey.SupportsMultipleSchemas)) {
                    schemaName = "Parquet";
                } else {
                    schemaName = this.getOptions().getSchema();

                    if (StringUtils.isNullOrEmpty(schemaName) || StringUtils.equalsIgnoreCase(schemaName, this.getOptions().getSetting("CustomizedDefaultSchemaName"))) {
                        schemaName = "Parquet";
                    }
                }

                scriptManager = SystemTableCatalog.forProvider(schemaName);
            }

            return scriptManager;
        }
    }

    public TypeInfoRecord resolveFile(String tableName) throws ActionException {
        // 7 is 4|2|1, so all three sources are searched.
        return resolveFileWithFlags(tableName, 7);
    }

    /**
     * Splits tableName into a file name and a directory, then tries embedded sources (bit 4), the
     * file source or directory (bit 1) and the script manager (bit 2) in that order and returns
     * the first hit. columnSize records which source answered: 4, 1 or 2. Returns null for an
     * empty name, a path that cannot be split, or no match.
     */
    public TypeInfoRecord resolveFileWithFlags(String tableName, int flags) throws ActionException {
        if (StringUtils.isNullOrEmpty(tableName))
            return null;

        TypeInfoRecord t = new TypeInfoRecord();

        try {
            File f = new File(tableName);
            t.name = f.getName();

            String dir = f.getParent();

            // A bare name such as "a.rsd" has no parent and resolves against the home directory;
            // "sub/a.rsd" resolves "sub" against it; an absolute path keeps its own parent.
            if (StringUtils.isNullOrEmpty(dir))
                t.providerDbType = getHomeDir(); // home directory
            else {
                if (f.isAbsolute())
                    t.providerDbType = dir;
                else
                    t.providerDbType = StringUtils.resolvePath(this.getHomeDir(), dir, false);
            }
        } catch (Exception ex) {
            return null;
        }

        // return embedded file resource
        if (((flags & 4) > 0)) {
            // An embedded hit carries the text itself, so providerDbType is cleared. Lookup errors
            // are logged as warnings and the search goes on to the next source.
            EmbeddedSources sourceFiles = this.options.getEmbeddedSources();

            if (sourceFiles != null) {
                try {
                    String text = sourceFiles.getContent(t.name);
                    if (!StringUtils.isNullOrEmpty(text)) {
                        t.providerDbType = null;
                        t.columnSize = 4;
                        t.createParameters = text;
                        return t;
                    }
                } catch (Exception ex) {
                    if (logger != null)
                        logger.log(5, LogCategory.ROOT.child("Engine"), Messages.format("Warning: {0}", new Object[] { StringUtils.getMessage(ex) }));
                }
            }
        }

        // return physical file resource
        if (((flags & 1) > 0)) {
            EmbeddedSources fileSource = this.options.getFileSource();

            try {
                // With a file source, the text is read through it. Without one, the combined
                // directory and name must exist on disk and only the path is returned, with
                // createParameters null, so executeFile runs it by path.
                if (fileSource != null) {
                    String text = fileSource.getContent(t.name, false);
                    if (!StringUtils.isNullOrEmpty(text)) {
                        t.createFormat = null;
                        t.createParameters = text;
                        t.columnSize = 1;
                        return t;
                    }
                } else {
                    String par = StringUtils.combinePath(t.providerDbType, t.name);

                    if (StringUtils.fileExists(par)) {
                        t.createFormat = par;
                        t.createParameters = null;
                        t.columnSize = 1;
                        return t;
                    }
                }
            } catch (Exception ex) {
                if (logger != null)
                    logger.log(5, LogCategory.ROOT.child("Engine"), Messages.format("Warning: {0}", new Object[] { StringUtils.getMessage(ex) }));
            }
        }

        // return script manager file resource
        if (((flags & 2) > 0)) {
            // Unlike the first two sources, errors here are not caught, so failures from
            // validateSchema or getScriptManager reach the caller.
            validateSchema();

            String text = getScriptManager().findScript(t.name);

            if (!StringUtils.isNullOrEmpty(text)) {
                t.createFormat = null;
                t.createParameters = text;
                t.columnSize = 2;
                return t;
            }
        }

        // Reached only when no enabled source matched. The name is escaped for the log, and the
        // raw name is used if escaping fails.
        if (logger != null) {
            String msg = null;
            try {
                msg = StringUtils.escape(t.name);
            } catch (IOException ex) {
                msg = t.name;
            }

            logger.log(5, LogCategory.ROOT.child("Engine"), Messages.format("Invalid object name '{0}'", new Object[] { msg }));
        }

        return null;
    }

    public List<ColumnRecord> listObjects() throws Exception {
        return listObjectsByFlags(7);
    }

    /**
     * Collects supported script names from embedded sources (4), the file source or a directory
     * (1) and the script manager (2), each keyed by file name in dset. Only the directory and jar
     * branches fill rsb:fullpath.
     */
    public List<ColumnRecord> listObjectsByFlags(int flags) throws Exception {
        RecordSet dset = new RecordSet<>();
        ColumnRecord t;

        // process embedded files
        if ((flags & 4) != 0) {
            EmbeddedSources fileSource = this.options.getEmbeddedSources();

            if (fileSource != null) {
                for (String f : fileSource.getNames()) {
                    if (!isSupportedFile(f))
                        continue;

                    t = Records.newRecord();
                    t.set("rsb:fullpath", (String) null);
                    t.set("rsb:filename", f);
                    dset.add(f, t);
                }
            }
        }

        // process physical directory
        if ((flags & 1) != 0) {
            // iname stays null when a file source exists, so the directory scan below runs only
            // without one. The directory is the location when a schema is set, otherwise the app
            // path.
            String iname = null;

            EmbeddedSources fileSource = this.options.getFileSource();

            if (fileSource != null) {
                for (String f : fileSource.getNames()) {
                    if (!isSupportedFile(f))
                        continue;

                    t = Records.newRecord();
                    t.set("rsb:fullpath", (String) null);
                    t.set("rsb:filename", f);
                    dset.add(f, t);
                }
            }
            else {
                // physical directory
                if (!StringUtils.isNullOrEmpty(this.options.getSchema()))
                    iname = StringUtils.resolveDirectory(this.options.getLocation());
                else
                    iname = StringUtils.resolveDirectory(this.options.getAppPath());
            }

            if (!StringUtils.isNullOrEmpty(iname)) {
                if (StringUtils.isJarPath(iname)) {
                    // list jar contents
                    for (String f : StringUtils.listJarEntries(iname)) {
                        String n = new File(f).getName();
                        if (!isSupportedFile(n))
                            continue;

                        t = Records.newRecord();
                        t.set("rsb:fullpath", "jar://" + f);
                        t.set("rsb:filename", n);
                        dset.add(n, t);
                    }
                } else {
                    // list directory contents
                    File[] infos = new File(iname).listFiles();
                    // listFiles returns null when the path is not a readable directory; the empty
                    // array makes that case list nothing.
                    if (infos == null)
                        infos = new File[0];

                    for (File info : infos) {
                        String iname2 = info.getName();

                        if (!isSupportedFile(iname2))
                            continue;

                        t = Records.newRecord();
                        t.set("rsb:fullpath", info.getAbsolutePath());
                        t.set("rsb:filename", iname2);
                        dset.add(iname2, t);
                    }
                }
            }
        }

        // process script manager
        if (((flags & 2) != 0) && !getOptions().getBooleanSetting("ExcludeEmbeddedSchemas", false)) {
            // ExcludeEmbeddedSchemas (default false) suppresses the script manager names even when
            // bit 2 is set.
            String[] ss = getScriptManager().getScriptNames();

            for (String f : ss) {
                if (!isSupportedFile(f))
                    continue;

                t = Records.newRecord();
                t.set("rsb:fullpath", (String) null);
                t.set("rsb:filename", f);
                dset.add(f, t);
            }
        }

        return dset.toList();
    }

    public List<ColumnRecord> listObjectsFor(TypeInfoRecord ti) throws Exception {
        Hashtable custom = new Hashtable();
        custom.put("@info", "1");

        ResultCollector mth = new ResultCollector();
        executeFile(createConnection(EngineRequest.create(null, custom), mth), ti);

        return mth.getRows();
    }

    /**
     * Scripts without text run by path through the context. Scripts with text are loaded into a
     * ScriptFile, and the cached one is reused when its text matches exactly.
     */
    public void executeFile(ActionContext context, TypeInfoRecord ti) throws ActionException {
        if (StringUtils.isNullOrEmpty(ti.createParameters)) {
            context.executeFile(ti.createFormat);
        } else {
            ScriptContext session = ((ScriptCaller) context).getSession();
            ScriptFile file = null;

            try {
                // remove cached file, rather than creating and deserializing one
                synchronized (lock) {
                    // Taking the cached file empties the slot, so only one thread at a time holds
                    // that ScriptFile; a second thread with the same text loads its own copy.
                    if (cachedFileName != null && cachedFileName.equals(ti.createParameters)) {
                        file = cachedFile;

                        cachedFile = null;
                        cachedFileName = null;
                    }
                }

                if (file == null) {
                    file = new ScriptFile(null);
                    file.load(ti.providerDbType, ti.name, ti.createParameters, null, null);
                }

                file.execute(session);
            } finally {
                // cache the file for later use
                synchronized (lock) {
                    // After execution, or after a failure, the file is cached only if the slot is
                    // still empty, so the first thread to finish keeps its file and later ones are
                    // dropped.
                    if (cachedFile == null) {
                        if (file != null) {
                            cachedFile = file;
                            cachedFileName = ti.createParameters;
                        } else {
                            cachedFile = null;
                            cachedFileName = null;
                        }
                    }
                }
            }
        }
    }

    public void executeStatement(ActionContext context, Command command) throws ActionException {
        context.execute(command);
    }

    /**
     * A null table skips the input step; otherwise the inputs are applied to the session on top of
     * those set by createConnection, before the command runs.
     */
    public void executeStatementWithParams(ActionContext context, Command command, Hashtable inputParams) throws ActionException {
        if (inputParams != null) {
            ScriptContext session = ((ScriptCaller) context).getSession();
            ConnectionSettings4.applyInputParameters(session, inputParams);
        }

        executeStatement(context, command);
    }

    public void executeFileWithParams(ActionContext context, TypeInfoRecord ti, Hashtable inputParams) throws ActionException {
        if (inputParams != null) {
            ScriptContext session = ((ScriptCaller) context).getSession();
            ConnectionSettings4.applyInputParameters(session, inputParams);
        }

        executeFile(context, ti);
    }

    /**
     * Builds a PreparedScript without running it. Path-only records are opened from createFormat,
     * and text records are loaded fresh each time, bypassing the executeFile cache.
     */
    PreparedScript prepareFile(ActionContext context, TypeInfoRecord ti, Hashtable inputParams, ExecutionProperty property) throws ActionException {
        ScriptCaller session = (ScriptCaller) context;

        if (StringUtils.isNullOrEmpty(ti.createParameters)) {
            ScriptFile pathFile = new ScriptFile(ti.createFormat);
            pathFile.open();
            return PreparedScript.create(session,
                    pathFile,
                    null,
                    inputParams,
                    property,
                    true);
        }

        ScriptFile file = new ScriptFile(null);
        file.load(ti.providerDbType, ti.name, ti.createParameters, null, null);

        return PreparedScript.create(session, file, null, inputParams, property, true);
    }

    PreparedScript prepareStatement(ActionContext context, Command cmd, Hashtable inputParams, ExecutionProperty property) throws ActionException {
        return PreparedScript.create((ScriptCaller) context, cmd, null, inputParams, property, true);
    }

    /**
     * Returns null for a null record or for one with neither text nor path. Text takes priority
     * over a path. Jar paths are read as text with change tracking off, and other paths are opened
     * directly.
     */
    ScriptFile loadFile(TypeInfoRecord tableName) throws ActionException {
        ScriptFile file = null;

        if (tableName != null) {
            if (tableName.createParameters != null) {
                file = new ScriptFile(null);
                file.load(tableName.providerDbType, tableName.name, tableName.createParameters, null, null);
            } else if (tableName.createFormat != null) {
                if (StringUtils.isJarPath(tableName.createFormat)) {
                    // file inside a jar: load its content directly
                    String file0 = StringUtils.stripJarPrefix(tableName.createFormat);

                    file = new ScriptFile(null);

                    file.trackChanges = false;
                    file.load(null, file0, ResourceFiles.readText(file0), null, null);
                } else {
                    file = new ScriptFile(tableName.createFormat);
                    file.open();
                }
            }
        }

        return file;
    }

    /**
     * Computed on first use from the connection location and kept for the life of this object.
     */
    private String getHomeDir() {
        if (this.homeDir == null)
            this.homeDir = StringUtils.toAbsolutePath(this.options.getLocation(), false);

        return this.homeDir;
    }

    /**
     * Accepts only names ending in .rsd or .rsb that ScriptFilter does not exclude.
     */
    private static boolean isSupportedFile(String fileName) throws ActionException {
        if (!StringUtils.endsWith(fileName, ".rsd", true) && !StringUtils.endsWith(fileName, ".rsb", true))
            return false;

        if (ScriptFilter.isExcluded(fileName))
            return false;

        return true;
    }

    private static ScriptEngine createEngine(Connection options) throws ActionException {
        String[] disable = options.getSettingList(SettingKey.DisableEngineOptimization);
        if (disable != null) {
            // Each recognised name in DisableEngineOptimization turns off its matching
            // optimization; other names are ignored.
            for (String s : disable) {
                if (s.equals("ITERATOR_SHALLOW_CLONE_RESULTS"))
                    EngineOptimizations.setEnabled(40, false);
                else if (s.equals("COMPLEX_RSBSCRIPT"))
                    EngineOptimizations.setEnabled(41, false);
            }
        }

        // basePath is the app directory if it holds .dll files, otherwise its bin subfolder if
        // that does, otherwise null; file system errors also leave it null.
        String basePath = null;
        try {
            String appPath = StringUtils.resolveDirectory(options.getAppPath());

            if (!StringUtils.isNullOrEmpty(appPath)) {
                String binPath = StringUtils.combinePath(appPath, "bin");

                if (StringUtils.listFiles(appPath, "*.dll").length != 0) {
                    basePath = appPath;
                } else if (StringUtils.isDirectory(binPath) && StringUtils.listFiles(binPath, "*.dll").length != 0) {
                    basePath = binPath;
                }
            }
        } catch (Exception ex) {
            /* ignore, invalid file system access */
        }

        // A class given under RSBKnownOperations is instantiated through its no-arg constructor,
        // and any failure is wrapped as an RSB error; without such a class the default set is
        // used.
        Class knownOpType = (Class) options.getObject(SettingKey.RSBKnownOperations);
        OperationSet operations = null;

        if (knownOpType != null) {
            try {
                operations = (OperationSet) knownOpType.newInstance();
            } catch (Exception ex) {
                throw ErrorUtils.wrap(ex, ErrorCodes.RSB);
            }
        } else
            operations = createDefaultOperations();

        // Operation sets that implement ConnectionAware receive the connection before the engine
        // is built.
        if (operations instanceof ConnectionAware)
            ((ConnectionAware) operations).setConnection(options);

        int maxEngineTreads = 8;

        return new ScriptEngine(null, basePath, operations, maxEngineTreads);
    }

    private static OperationSet createDefaultOperations() {
        return DefaultOperations.create();
    }

}
