/*
 * Exposes catalog, schema, table, column, procedure and parameter metadata built from script files
 * that a ParquetDataSource lists and resolves, and runs commands by routing them to the matching
 * script. Tables and columns come from .rsd scripts and procedures from .rsb scripts.
 * getScriptTypeFlags picks which script kinds count. Script results are merged with a delegate
 * provider's, and lowercased dotted keys drop delegate entries already seen. findScriptInfo caches
 * the script record in the request parameters under "@scriptinfo", and executeCommand and
 * getRowsForCommand read it back. Most lifecycle calls forward to the delegate when one is set and
 * otherwise do nothing.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ScriptedMetadataProvider extends AbstractMetadataProvider implements DataProvider, ScriptProvider, CatalogSettable {
   /**
    * Static and shared by all instances. initExcludedInfoKeys fills it on first use. It lists the
    * info: keys that addColumns reads into dedicated ColumnInfo arguments, or feeds to the type
    * mapper, so its generic info:* copy leaves them out.
    */
   private static String[] excludedInfoKeys;
   /**
    * Read once in the constructor. getTablesInternal and getTablesFromScripts use it to decide
    * whether a requested catalog may stand in for a script that names none. addProcedureColumns
    * re-reads the setting on every section instead.
    */
   private boolean supportsMultipleCatalogs;
   private boolean supportsMultipleSchemas;

   /**
    * Both arguments of the super call and of the setting reads are cast to Connection, so settings
    * must actually be a Connection, or construction fails with a ClassCastException. Both flags
    * default to false when unset.
    */
   public ScriptedMetadataProvider(PropertySource settings, ProviderConfig context) {
      super((Connection) settings, context);
      this.supportsMultipleCatalogs = ((Connection) settings).getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false);
      this.supportsMultipleSchemas = ((Connection) settings).getBooleanSetting(SettingKey.SupportsMultipleSchemas, false);
   }

   /**
    * With no delegate the provider reports itself available instead of failing.
    */
   @Override
   public boolean isAvailable() throws Exception {
      if (this.delegate != null) {
         return this.delegate.isAvailable();
      } else {
         return true;
      }
   }

   /**
    * Auto-commit, connect, disconnect, reset2 and isolation changes act only on the delegate.
    * Without one they are silent no-ops.
    */
   @Override
   public void setAutoCommit(boolean value) throws Exception {
      if (this.delegate != null) {
         this.delegate.setAutoCommit(value);
      }

   }

   @Override
   public void connect() throws Exception {
      if (this.delegate != null) {
         this.delegate.connect();
      }

   }

   @Override
   public void disconnect() throws Exception {
      if (this.delegate != null) {
         this.delegate.disconnect();
      }

   }

   @Override
   public void reset2() throws Exception {
      if (this.delegate != null) {
         this.delegate.reset2();
      }

   }

   @Override
   public void setIsolationLevel(int level) throws Exception {
      if (this.delegate != null) {
         this.delegate.setIsolationLevel(level);
      }

   }

   /**
    * Intentionally empty: scripts are resolved lazily on each metadata or execute call.
    */
   @Override
   public void init() throws Exception {
   }

   /**
    * Scripts provide no catalog list, so without a delegate this always throws the "Invalid object
    * name" error naming "Catalog".
    */
   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      if (this.delegate != null) {
         return this.delegate.getCatalogs();
      } else {
         throw ErrorUtils.createError(ErrorCategory.RSB, "Invalid object name '{0}'.", new Object[]{"Catalog"});
      }
   }

   /**
    * Same rule as getCatalogs: delegate or an "Invalid object name" error naming "Schema".
    */
   @Override
   public SchemaInfo[] getSchemas(String catalog) throws Exception {
      if (this.delegate != null) {
         return this.delegate.getSchemas(catalog);
      } else {
         throw ErrorUtils.createError(ErrorCategory.RSB, "Invalid object name '{0}'.", new Object[]{"Schema"});
      }
   }

   /**
    * Joins the non-empty catalog, schema, table and column name with dots and lowercases the
    * result, so getColumns can match script and delegate columns without regard to case. For
    * example catalog "Main", empty schema, table "Orders", column "Id" gives "main.orders.id".
    * Columns that differ only in which parts are empty produce different keys and do not match.
    */
   private static String columnKey(ColumnInfo col) {
      StringBuilder sb = new StringBuilder();
      if (!StringUtils.isEmpty(col.getCatalog())) {
         sb.append(col.getCatalog() + ".");
      }

      if (!StringUtils.isEmpty(col.getSchema())) {
         sb.append(col.getSchema() + ".");
      }

      if (!StringUtils.isEmpty(col.getTable())) {
         sb.append(col.getTable() + ".");
      }

      if (!StringUtils.isEmpty(col.getColumnName())) {
         sb.append(col.getColumnName());
      }

      return sb.toString().toLowerCase();
   }

   /**
    * Same dotted, lowercased shape as columnKey, but the last part is the "InternalTableName"
    * property when present, else the table name. For example schema "dbo", no catalog, name
    * "Orders" gives "dbo.orders".
    */
   private static String tableKey(TableInfo table) {
      StringBuilder sb = new StringBuilder();
      if (!StringUtils.isEmpty(table.catalog())) {
         sb.append(table.catalog() + ".");
      }

      if (!StringUtils.isEmpty(table.schema())) {
         sb.append(table.schema() + ".");
      }

      String internalName = table.property("InternalTableName");
      if (internalName == null) {
         internalName = table.name();
      }

      sb.append(internalName);
      return sb.toString().toLowerCase();
   }

   /**
    * When the capability check passes and a delegate exists, the delegate answers alone. Otherwise
    * getTablesInternal answers, and it also merges in the delegate's tables.
    */
   @Override
   public TableInfo[] getTables(String catalog, String schema, String table, String[] typeNames) throws Exception {
      if (this.settings.getCapabilities().isSupported() && this.delegate != null) {
         return this.delegate.getTables(catalog, schema, table, typeNames);
      } else {
         TableInfo[] tables = this.getTablesInternal(catalog, schema, table, typeNames);
         return tables;
      }
   }

   /**
    * Script columns are gathered under an optional lock, then merged with the delegate's. A
    * specific table that matches a script returns early with script columns only.
    */
   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table, String pattern) throws Exception {
      if (this.settings.getCapabilities().isSupported() && this.delegate != null) {
         return this.delegate.getColumns(catalog, schema, table, pattern);
      } else {
         // A missing GenerateSchemaFiles value, or the "_ignore_generateschemafiles" override, is
         // treated as "Never", which keeps the lock from being taken.
         String genSchemaFiles = this.settings.getSetting("GenerateSchemaFiles");
         boolean ignoreGenSchemaFiles = this.settings.getBoolean("_ignore_generateschemafiles", false);
         if (StringUtils.isEmpty(genSchemaFiles) || ignoreGenSchemaFiles) {
            genSchemaFiles = "Never";
         }

         boolean lockAcquired = false;
         // The lock is taken only when schema files may be generated and a lock handle exists.
         // lockAcquired records this so the finally block releases only what was acquired.
         if (!StringUtils.equals("Never", genSchemaFiles) && this.getLock().getHandle() != null) {
            this.getLock().acquire();
            lockAcquired = true;
         }

         List<ColumnInfo> columns = null;
         Hashtable<String, ColumnInfo> ht = null;

         try {
            int flags = this.getScriptTypeFlags();
            // With no table given, scripts are enumerated only when the QueryFullMetadata setting
            // lists "Columns". Otherwise columns stays null and the result comes from the delegate
            // alone.
            if (table == null) {
               // The setting value must be a String[], or the cast fails.
               String[] types = (String[]) this.settings.getSettingValue(SettingKey.QueryFullMetadata);
               if (StringUtils.indexOfElement(types, "Columns") > -1) {
                  ParquetDataSource dataSource = this.getDataSource();
                  columns = new ArrayList<>();
                  List<ColumnRecord> records = dataSource.listObjects();

                  for (ColumnRecord record : records) {
                     String rsb = record.getValue("rsb:filename");
                     // Only .rsd entries describe tables. The suffix test ignores case.
                     if (StringUtils.endsWith(rsb, ".rsd", true)) {
                        TypeInfoRecord ti = dataSource.resolveFileWithFlags(rsb, flags);
                        if (ti != null && !this.isInternal(ti)) {
                           List<ColumnRecord> sections = dataSource.listObjectsFor(ti);
                           // The first section carries table-level values. A script whose first
                           // section marks other:isinternal true is left out.
                           if (sections != null && sections.size() > 0 && !StringUtils.toBoolean(sections.get(0).getValue("other:isinternal"), false)) {
                              String refCatalog = sections.get(0).getValue("other:catalog");
                              String refSchema = sections.get(0).getValue("other:schema");
                              String refTable = sections.get(0).getValue("info:name");
                              // A script passes the catalog filter when the request names no
                              // catalog, the script names none, or both match ignoring case;
                              // schema works the same way.
                              if ((StringUtils.isEmpty(catalog) || StringUtils.isEmpty(refCatalog) || StringUtils.equalsIgnoreCase(catalog, refCatalog)) && (StringUtils.isEmpty(schema) || StringUtils.isEmpty(refSchema) || StringUtils.equalsIgnoreCase(schema, refSchema))) {
                                 this.addColumns(refCatalog, refSchema, refTable, sections, columns);
                                 // The lookup table is rebuilt from every column collected so far.
                                 // After the loop it therefore holds the keys of all script
                                 // columns, which the merge below tests against.
                                 if (columns.size() > 0) {
                                    ht = new Hashtable<>();

                                    for (ColumnInfo col : columns) {
                                       ht.put(columnKey(col), col);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            } else {
               StringBuilder sb = new StringBuilder();
               // A named table maps to the script file "<table>.rsd".
               sb.append(table).append(".").append("rsd");
               ParquetDataSource dataSource = this.getDataSource();
               TypeInfoRecord ti = dataSource.resolveFileWithFlags(sb.toString(), flags);
               if (ti != null && !this.isInternal(ti)) {
                  List<ColumnRecord> sections = dataSource.listObjectsFor(ti);
                  if (sections != null && sections.size() > 0 && !StringUtils.toBoolean(sections.get(0).getValue("other:isinternal"), false)) {
                     String refCatalog = sections.get(0).getValue("other:catalog");
                     String refSchema = sections.get(0).getValue("other:schema");
                     // A script that names no schema takes the requested schema, so it passes the
                     // schema filter and its columns report that schema.
                     if (StringUtils.isEmpty(refSchema)) {
                        refSchema = schema;
                     }

                     if ((StringUtils.isEmpty(catalog) || StringUtils.isEmpty(refCatalog) || StringUtils.equalsIgnoreCase(catalog, refCatalog)) && (StringUtils.isEmpty(schema) || StringUtils.isEmpty(refSchema) || StringUtils.equalsIgnoreCase(schema, refSchema))) {
                        List<ColumnInfo> tableColumns = new ArrayList<>();
                        // The requested table name is used as given, not the script's info:name.
                        this.addColumns(refCatalog, refSchema, table, sections, tableColumns);
                        // Returns script columns only; the delegate is not consulted. The finally
                        // block still releases the lock.
                        return tableColumns.toArray(new ColumnInfo[tableColumns.size()]);
                     }
                  }
               }
            }
         } finally {
            if (lockAcquired) {
               this.getLock().release();
            }

         }

         // The delegate is queried after the lock is released, so its call never runs while the
         // lock is held.
         ColumnInfo[] delegateItems = null;
         if (this.delegate != null) {
            delegateItems = this.delegate.getColumns(catalog, schema, table, pattern);
         }

         // Script columns come first. A delegate column is appended only when no script column has
         // the same columnKey.
         if (columns != null && columns.size() > 0) {
            if (delegateItems != null && delegateItems.length > 0) {
               for (ColumnInfo item : delegateItems) {
                  if (ht != null) {
                     if (!ht.containsKey(columnKey(item))) {
                        columns.add(item);
                     }
                  } else {
                     columns.add(item);
                  }
               }
            }

            return columns.toArray(new ColumnInfo[columns.size()]);
         } else {
            // Never returns null: an empty array stands in when neither source produced columns.
            return delegateItems == null ? new ColumnInfo[0] : delegateItems;
         }
      }
   }

   @Override
   public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
      // Indexes and row identifiers come only from the delegate. Without one these return null,
      // whereas getSuperTables returns an empty array.
      return this.delegate != null ? this.delegate.getIndexes(catalog, schema, table) : null;
   }

   @Override
   public SchemaColumn[] getBestRowIdentifier(String catalog, String schema, String table, int scope) throws Exception {
      return this.delegate != null ? this.delegate.getBestRowIdentifier(catalog, schema, table, scope) : null;
   }

   @Override
   public SuperTableEntry[] getSuperTables(String catalog, String schema, String table) throws Exception {
      return this.delegate != null ? this.delegate.getSuperTables(catalog, schema, table) : new SuperTableEntry[0];
   }

   /**
    * Builds one PROCEDURE entry per .rsb script and per catalog/schema pair, then appends the
    * delegate's procedures without removing duplicates.
    */
   @Override
   public ProcedureInfo[] getProcedures(String catalog, String schema, String pattern) throws Exception {
      ProcedureCollector collector = new ProcedureCollector();
      SchemaInfo[] catSchemaList = null;
      // When the dialect reports no procedures, the script scan is skipped and only the delegate
      // contributes.
      if (!this.dialect.getFeatures().isNoProcedures()) {
         ParquetDataSource dataSource = this.getDataSource();
         List<ColumnRecord> records = dataSource.listObjects();
         int scriptTypes = this.getScriptTypeFlags();
         boolean inputNames = this.settings.getBooleanSetting(SettingKey.UseInputCatAndScheInProcedures, false);

         for (ColumnRecord record : records) {
            String rsb = record.getValue("rsb:filename");
            if (StringUtils.endsWith(rsb, ".rsb", true)) {
               TypeInfoRecord ti = dataSource.resolveFileWithFlags(rsb, scriptTypes);
               if (ti != null) {
                  ScriptMetadata md = dataSource.loadFile(ti).holder.getMetadata();
                  if (md != null) {
                     String methodName;
                     // When ti.columnSize is 2 the name comes from the script metadata with spaces
                     // removed, for example "Get Orders" becomes "GetOrders". Otherwise it is the
                     // file name with its extension stripped.
                     if (2 == ti.columnSize) {
                        methodName = md.name.replace(" ", "");
                     } else {
                        methodName = this.stripExtension(rsb);
                     }

                     boolean isHidden = this.isHidden(md);
                     List<String> attrs = new ArrayList<>();
                     this.addProcedureAttribute(attrs, "IsCDataProvided", "true");
                     String val = this.getProperty(md, "StoredProcedureType");
                     if (!StringUtils.isEmpty(val)) {
                        this.addProcedureAttribute(attrs, "StoredProcedureType", val);
                     }

                     // Marks WildcardOutput when any non-summary output section is named "*". The
                     // first such section ends the scan.
                     for (ColumnRecord section : dataSource.listObjectsFor(ti)) {
                        String type = section.getValue("info:type");
                        if (type == null || !type.equalsIgnoreCase("summary")) {
                           if (StringUtils.equalsIgnoreCase(type, "output") && "*".equals(section.getValue("info:name"))) {
                              this.addProcedureAttribute(attrs, "WildcardOutput", "true");
                              break;
                           }
                        }
                     }

                     boolean accept = true;
                     // The pattern is compared to the whole name ignoring case; no wildcard
                     // matching is done.
                     if (pattern != null && !StringUtils.equalsIgnoreCase(pattern, methodName)) {
                        accept = false;
                     }

                     String remarks = null;
                     if (!StringUtils.isEmpty(md.description)) {
                        remarks = md.description;
                     }

                     // With UseInputCatAndScheInProcedures on and both catalog and schema
                     // supplied, one entry is made under the caller's names. Otherwise there is
                     // one entry per pair from getCatalogSchemaPairs, computed once and reused for
                     // later scripts.
                     if (inputNames && !StringUtils.isEmpty(catalog) && !StringUtils.isEmpty(schema)) {
                        if (accept) {
                           ProcedureInfo pr = new ProcedureInfo(catalog, schema, methodName, "PROCEDURE", isHidden, remarks, attrs);
                           collector.add(pr);
                        }
                     } else {
                        if (catSchemaList == null) {
                           catSchemaList = this.getCatalogSchemaPairs(catalog, schema);
                        }

                        for (SchemaInfo cs : catSchemaList) {
                           String schemaName = cs.getCatalog();
                           String tableSchema = cs.getSchema();
                           if (accept) {
                              ProcedureInfo pr = new ProcedureInfo(schemaName, tableSchema, methodName, "PROCEDURE", isHidden, remarks, attrs);
                              collector.add(pr);
                           }
                        }
                     }
                  }
               }
            }
         }

         // finish must run before getItems below reads the collected list.
         collector.finish();
      }

      List<ProcedureInfo> items = collector.getItems();
      if (this.delegate != null) {
         // Delegate procedures are appended as they come, so a name present in both sources is
         // listed twice.
         ProcedureInfo[] delegateItems = this.delegate.getProcedures(catalog, schema, pattern);
         if (delegateItems != null) {
            for (ProcedureInfo item : delegateItems) {
               items.add(item);
            }
         }
      }

      return items.toArray(new ProcedureInfo[items.size()]);
   }

   /**
    * Returns parameters for one procedure or, when procName is null, for every visible .rsb
    * script, and merges in the delegate's parameters.
    */
   @Override
   public ParameterInfo[] getProcedureColumns(String catalog, String schema, String procName) throws Exception {
      List<ParameterInfo> parameters = new ArrayList<>();
      ParquetDataSource dataSource = this.getDataSource();
      // System procedure names are resolved with flag 2 alone, regardless of EnabledScriptTypes,
      // and return at once when their sections are found.
      if (TypeUtil.isSystemTableName(procName)) {
         TypeInfoRecord ti = dataSource.resolveFileWithFlags(procName + "." + "rsb", 2);
         if (ti != null) {
            List<ColumnRecord> sections = dataSource.listObjectsFor(ti);
            if (sections != null) {
               this.addProcedureColumns(catalog, schema, procName, sections, parameters);
               return parameters.toArray(new ParameterInfo[parameters.size()]);
            }
         }
      }

      int scriptTypes = this.getScriptTypeFlags();
      // With no procedure name, every .rsb script not marked hidden contributes its parameters
      // once for each catalog/schema pair.
      if (procName == null) {
         List<ColumnRecord> records = dataSource.listObjects();

         for (ColumnRecord record : records) {
            String rsb = record.getValue("rsb:filename");
            if (StringUtils.endsWith(rsb, ".rsb", true)) {
               TypeInfoRecord ti = dataSource.resolveFileWithFlags(rsb, scriptTypes);
               if (ti != null) {
                  ScriptMetadata md = dataSource.loadFile(ti).holder.getMetadata();
                  // A script without metadata gets an empty description. When ti.columnSize is 2
                  // that yields an empty method name.
                  String description = md != null ? md.name : "";
                  String methodName;
                  if (2 == ti.columnSize) {
                     methodName = description.replace(" ", "");
                  } else {
                     methodName = this.stripExtension(rsb);
                  }

                  if (md == null || !this.isHidden(md)) {
                     List<ColumnRecord> sections = dataSource.listObjectsFor(ti);
                     // The pair list is recomputed for every script here, unlike getProcedures,
                     // which computes it once.
                     SchemaInfo[] catSchemaList = this.getCatalogSchemaPairs(catalog, schema);
                     if (sections != null) {
                        for (SchemaInfo cs : catSchemaList) {
                           String schemaName = cs.getCatalog();
                           String tableSchema = cs.getSchema();
                           this.addProcedureColumns(schemaName, tableSchema, methodName, sections, parameters);
                        }
                     }
                  }
               }
            }
         }
      } else {
         StringBuilder sb = new StringBuilder();
         // A named procedure maps to "<procName>.rsb". When its sections are found, script
         // parameters are returned without the delegate's.
         sb.append(procName).append(".").append("rsb");
         TypeInfoRecord ti = dataSource.resolveFileWithFlags(sb.toString(), scriptTypes);
         if (ti != null) {
            List<ColumnRecord> sections = dataSource.listObjectsFor(ti);
            if (sections != null) {
               this.addProcedureColumns(catalog, schema, procName, sections, parameters);
               return parameters.toArray(new ParameterInfo[parameters.size()]);
            }
         }
      }

      ParameterInfo[] delegateItems = null;
      if (this.delegate != null) {
         delegateItems = this.delegate.getProcedureColumns(catalog, schema, procName);
      }

      // Delegate parameters are appended after script parameters without duplicate checks. When
      // scripts gave none, the delegate's array or an empty one is returned.
      if (parameters != null && parameters.size() > 0) {
         if (delegateItems != null && delegateItems.length > 0) {
            for (ParameterInfo item : delegateItems) {
               parameters.add(item);
            }
         }

         return parameters.toArray(new ParameterInfo[parameters.size()]);
      } else {
         return delegateItems == null ? new ParameterInfo[0] : delegateItems;
      }
   }

   @Override
   public ProcedureInfo[] getFunctions(String catalog, String schema, String pattern) throws Exception {
      // Functions and their columns come only from the delegate; without one the result is an
      // empty array.
      return this.delegate != null ? this.delegate.getFunctions(catalog, schema, pattern) : new ProcedureInfo[0];
   }

   @Override
   public ParameterInfo[] getFunctionColumns(String catalog, String schema, String pattern) throws Exception {
      return this.delegate != null ? this.delegate.getFunctionColumns(catalog, schema, pattern) : new ParameterInfo[0];
   }

   /**
    * Runs the script that findScriptInfo resolves for the request and binds its parameters by
    * request kind. It falls back to the delegate when no script runs.
    */
   @Override
   public QueryResult executeCommand(CommandContext command, ParameterSet args, int actions) throws Exception {
      RequestInfo cmd = command.getDetails();
      Statement stmt = cmd.getStatement();
      // User variables are bound into the statement only for full runs on a writable connection
      // when AllowUserVariables is false.
      if (!RowLimits.isSchemaOnly(actions) && !this.settings.isReadOnly() && !this.settings.getBoolean("AllowUserVariables", false)) {
         QueryUtils.bindVariables(stmt, args, this.settings.getVariables());
      }

      ColumnRecord scriptInfo = this.findScriptInfo(cmd);
      if (scriptInfo != null) {
         // The script's declared methods are turned into capability flags and registered as
         // procedure types on the statement before anything runs.
         addProcedureTypes(stmt, getCapabilityFlags(scriptInfo.getValue("rsb:methods")));
         Hashtable holder = null;
         String scriptType = scriptInfo.getValue("info:scripttype");
         boolean doExecute = true;
         // An .rsd script that declares no methods is not run here. Its set: values are copied
         // into the request parameters and control falls through to the delegate.
         if (StringUtils.equalsIgnoreCase("rsd", scriptType) && StringUtils.isEmpty(scriptInfo.getValue("rsb:methods"))) {
            doExecute = false;

            try {
               holder = cmd.getParams();
               String[] cols = scriptInfo.matchingKeys("set:*");

               // Each key loses everything up to and including its first colon, so "set:Limit" is
               // stored as "Limit". A key with several values is stored as a String[] of them in
               // order.
               for (String col : cols) {
                  String name = col;
                  int pos = col.indexOf(":");
                  if (pos != -1) {
                     name = col.substring(pos + 1);
                  }

                  int elementCount = scriptInfo.countValues(col);
                  Object value;
                  if (elementCount <= 1) {
                     value = scriptInfo.getValue(col);
                  } else {
                     String[] values = new String[elementCount];

                     for (int j = 0; j < elementCount; ++j) {
                        values[j] = scriptInfo.getValueAt(col, j);
                     }

                     value = values;
                  }

                  holder.put(name, value);
               }
            } catch (Exception ignored) {
            }
         }

         if (doExecute) {
            // A procedure request that is not a procedure call runs the script with an empty
            // parameter table.
            if (QueryUtils.isProcedureRequest(this.settings, cmd) && !QueryUtils.isProcedureCall(cmd, this.settings)) {
               holder = new Hashtable<>();
            } else if (cmd.getType() == 4 || stmt.isProcedure()) {
               ParameterCollection params = null;
               if (command instanceof ScriptCommand) {
                  BaseStatement baseStmt = ((ScriptCommand) command).getStatement();
                  if (baseStmt != null && baseStmt instanceof ProcedureStatement) {
                     params = ((ProcedureStatement) baseStmt).getParameterList();
                     if (this.settings.getBoolean("ValidateStoredProcedureParameters", true)) {
                        checkProcedureReference(params, (ProcedureStatement) ((ScriptCommand) command).getStatement(), args);
                     }
                  }
               }

               holder = bindParameterValues(cmd, args, params);
            } else {
               ParameterResolver resolver;
               // Both branches build the same resolver; only when RequiresInputArgs is false is
               // setFlag(true) called before resolving.
               if (this.settings.getBooleanSetting(SettingKey.RequiresInputArgs, false)) {
                  resolver = new ParameterResolver(this.settings);
               } else {
                  resolver = new ParameterResolver(this.settings);
                  resolver.setFlag(true);
               }

               holder = resolver.resolve(cmd, args);
            }

            // Runs the file recorded by findScriptInfo under info:scriptname with the bound
            // parameters.
            return super.executeScript(command, cmd, args, actions, scriptInfo.getValue("info:scriptname"), holder);
         }
      }

      if (this.delegate != null) {
         return this.delegate.executeCommand(command, args, actions);
      } else {
         String name;
         // Without a delegate the outcome depends on the request. A procedure call with validation
         // on fails as an invalid procedure, and a request with no matching script fails as an
         // invalid table.
         if (QueryUtils.isProcedureCall(cmd, this.settings) && this.settings.getBoolean("ValidateStoredProcedureParameters", true)) {
            name = this.getTableName(cmd, cmd.getType());
            throw ErrorUtils.createError(ErrorCategory.RSB, "<{0}> is not a valid stored procedure.", new Object[]{name});
         } else if (scriptInfo == null) {
            name = this.getTableName(cmd, cmd.getType());
            if (StringUtils.isEmpty(name)) {
               throw ErrorUtils.createError(ErrorCategory.RSB, "The table is invalid.");
            } else {
               throw ErrorUtils.createError(ErrorCategory.RSB, "<{0}> is not a valid table.", new Object[]{name});
            }
         } else {
            // Reached only for an .rsd script without methods, whose set: values were copied but
            // which was not run.
            return null;
         }
      }
   }

   @Override
   public void flush() throws Exception {
      if (this.delegate != null) {
         this.delegate.flush();
      }

   }

   @Override
   public void begin() throws Exception {
      if (this.delegate != null) {
         this.delegate.begin();
      }

   }

   @Override
   public void end() throws Exception {
      if (this.delegate != null) {
         this.delegate.end();
      }

   }

   @Override
   public RowSet getRows(RequestInfo cmd) throws Exception {
      // Wraps the raw request in a ScriptCommand so it follows the same path as commands passed in
      // directly.
      ScriptCommand command = new ScriptCommand(this.settings, cmd);
      return this.getRowsForCommand(command);
   }

   @Override
   public RowSet getRowsForCommand(CommandContext command) throws Exception {
      RequestInfo cmd = command.getDetails();
      // This lookup also caches the script record in the request parameters for any later
      // executeCommand on the same request.
      ColumnRecord scriptInfo = this.findScriptInfo(cmd);
      if (scriptInfo != null) {
         boolean isPseudoTpl = StringUtils.toBoolean(scriptInfo.getValue("other:ispseudotable"), false);
         if (isPseudoTpl) {
            return new EmptyRowSet(RowSetType.None);
         }
      }

      return this.settings.getDataProvider().getRowsForCommand(command);
   }

   @Override
   public RowSet getRowsForTable(RequestInfo cmd) throws Exception {
      DataProvider dp = this.settings.getDataProvider();
      // Falls back to an empty row set when the settings supply no data provider.
      return dp != null ? dp.getRowsForTable(cmd) : new EmptyRowSet(RowSetType.None);
   }

   @Override
   public void setCatalog(String value) throws Exception {
      // The catalog is passed on only when the delegate can take it; otherwise the call does
      // nothing.
      if (this.delegate instanceof CatalogSettable) {
         ((CatalogSettable) this.delegate).setCatalog(value);
      }

   }

   /**
    * Intentionally empty: tables are read from scripts on demand, so nothing is registered.
    */
   @Override
   public void registerTable(TableInfo table) throws Exception {
   }

   @Override
   public void setColumns(SqlBuilder strParse, ColumnInfo[] cols) throws Exception {
   }

   /**
    * Runs the built-in ClearCache.rsb script, resolved with flag 2, with empty parameters when it
    * exists. The collected result is not read afterwards.
    */
   @Override
   public void clearCache() throws Exception {
      ParquetDataSource dataSource = this.getDataSource();
      TypeInfoRecord ti = dataSource.resolveFileWithFlags("ClearCache.rsb", 2);
      if (ti != null) {
         Hashtable<String, Object> params = new Hashtable<>();
         ResultCollector ctx = new ResultCollector();
         dataSource.executeFile(dataSource.createConnection(EngineRequest.create("ClearCache", params), ctx), ti);
      }
   }

   @Override
   public void reset() throws Exception {
   }

   @Override
   public void register(SqlBuilder strParse) throws Exception {
   }

   /**
    * Returning null makes findScriptInfo fall back to getTableName. Subclasses may override it to
    * name the script from the table spec.
    */
   protected String getNameFor(SqlBuilder strParse) {
      return null;
   }

   /**
    * Only the exact text other:isinternal="true" inside createParameters marks a script internal.
    * Empty create parameters mean not internal.
    */
   private boolean isInternal(TypeInfoRecord ti) {
      if (StringUtils.isEmpty(ti.createParameters)) {
         return false;
      } else {
         String value = "other:isinternal=\"true\"";
         return ti.createParameters.contains(value);
      }
   }

   private ColumnRecord findScriptInfo(RequestInfo cmd) throws Exception {
      ColumnRecord scriptInfo = null;
      Hashtable<String, Object> params = cmd.getParams();
      if (params != null && params.containsKey("@scriptinfo")) {
         scriptInfo = (ColumnRecord) params.get("@scriptinfo");
      } else {
         Statement stmt = cmd.getStatement();
         int type = cmd.getType();
         String name = null;
         if (stmt.getTableSpec() != null) {
            name = this.getNameFor(stmt.getTableSpec().getNameParts());
         }

         if (name == null) {
            name = this.getTableName(cmd, type);
         }

         // A type 1 request that is not a procedure is served by an .rsd script. Anything else
         // looks for an .rsb script.
         boolean asScript = type == 1 && !stmt.isProcedure().booleanValue();
         String fileName = name + "." + (asScript ? "rsd" : "rsb");
         ParquetDataSource dataSource = this.getDataSource();
         TypeInfoRecord ti = dataSource.resolveFileWithFlags(fileName, this.getScriptTypeFlags());
         if (ti != null) {
            // .rsd scripts are loaded and converted into a record holding their metadata and set:
            // values. For .rsb scripts an empty record only marks that the script exists.
            if (asScript) {
               ScriptFile result = dataSource.loadFile(ti);
               if (result != null) {
                  scriptInfo = toScriptInfo(result);
               }
            } else {
               scriptInfo = RecordFactory.create();
            }

            // A script that names a catalog or schema is dropped when the request qualifies the
            // name with a different one, ignoring case. An unqualified request matches any.
            if (!StringUtils.isEmpty(scriptInfo.getValue("other:catalog")) && !StringUtils.isEmpty(stmt.getTableSpec().getNameParts().getCatalog()) && !StringUtils.equalsIgnoreCase(scriptInfo.getValue("other:catalog"), stmt.getTableSpec().getNameParts().getCatalog())) {
               scriptInfo = null;
            } else if (!StringUtils.isEmpty(scriptInfo.getValue("other:schema")) && !StringUtils.isEmpty(stmt.getTableSpec().getNameParts().getSchema()) && !StringUtils.equalsIgnoreCase(scriptInfo.getValue("other:schema"), stmt.getTableSpec().getNameParts().getSchema())) {
               scriptInfo = null;
            }
         }

         if (scriptInfo != null) {
            // executeCommand reads these back: the type decides whether the script runs, and the
            // name is what it runs.
            scriptInfo.setValue("info:scriptname", fileName);
            scriptInfo.setValue("info:scripttype", asScript ? "rsd" : "rsb");
            // Parameters are created when missing so the cached record travels with the request. A
            // failed lookup caches nothing and is repeated on the next call.
            if (params == null) {
               params = new Hashtable<>();
               cmd.setParams(params);
            }

            params.put("@scriptinfo", scriptInfo);
         }
      }

      return scriptInfo;
   }

   /**
    * Turns the sections of one table script into ColumnInfo entries appended to columns. OUTPUT
    * and DATA sections become regular columns, INPUT sections become pseudo columns, and other
    * types and the "rows@next" entry are skipped. Every section must carry info:type.
    */
   private void addColumns(String schemaName, String tableSchema, String tableName, List<ColumnRecord> sections, List<ColumnInfo> columns) throws ActionException {
      int index = 0;
      int version = -1;
      boolean normalize = this.settings.getBoolean("Normalizeschema", false);
      SqlTypeMapper mapper = this.settings.getTypeMapper();
      boolean isView = false;

      for (int k = 0; k < sections.size(); ++k) {
         ColumnRecord section = sections.get(k);
         boolean isPseudoColumn = false;
         // SUMMARY is handled in place, so version and the view flag apply only to sections that
         // follow it.
         String secType = section.getValue("info:type").toUpperCase();
         if (secType.equals("SUMMARY")) {
            // The version is read from the first section, whichever section is the summary. When
            // absent it stays -1, which selects legacy type resolution below.
            version = StringUtils.toInt(sections.get(0).getValue("other:version"), -1);
            // A summary whose methods make the table a view marks every later column read-only.
            if (StringUtils.equalsIgnoreCase("VIEW", tableTypeFor(section.getValue("info:methods")))) {
               isView = true;
            }
         } else {
            if (!secType.equals("OUTPUT") && !secType.equals("DATA")) {
               if (!secType.equals("INPUT")) {
                  continue;
               }

               isPseudoColumn = true;
            }

            String colName = section.getValue("info:name");
            if (!colName.equalsIgnoreCase("rows@next")) {
               String type = section.getValue("info:datatype");
               if (StringUtils.isEmpty(type)) {
                  type = "string";
               }

               String references = section.getValue("info:references");
               boolean isFK = !StringUtils.isEmpty(references);
               boolean isKey = StringUtils.toBoolean(section.getValue("info:iskey"), false);
               boolean readOnly = isView || StringUtils.toBoolean(section.getValue("info:isreadonly"), false);
               // Nullable defaults to true for non-key columns and false for key columns when
               // info:isnullable is absent.
               boolean isNullable = StringUtils.toBoolean(section.getValue("info:isnullable"), !isKey);
               boolean isAutoIncrement = StringUtils.toBoolean(section.getValue("info:isdbgenerated"), false);
               String remarks = section.getValue("info:description");
               if (remarks == null || remarks.length() <= 0) {
                  remarks = colName;
               }

               String fullTypeName = isKnownTypeName(type);
               String typeSize = section.getValue("info:columnsize");
               int size;
               // longvarchar always takes maxLength, ignoring any info:columnsize. A missing size
               // is -1, and an unparsable size also becomes -1.
               if (StringUtils.equalsIgnoreCase("longvarchar", type)) {
                  size = maxLength;
               } else if (typeSize == null) {
                  size = -1;
               } else {
                  size = StringUtils.toInt(typeSize, -1);
               }

               int decimalDigits;
               int precision;
               int columnSize;
               int typeCode;
               TypeInfo spec;
               // When isKnownTypeName returns null, the type is still resolved to size it. The
               // column is then reported as "string" with type code 12 and zero precision and
               // scale.
               if (fullTypeName == null) {
                  int sqlType = TypeUtil.sqlTypeCode(type);

                  try {
                     // Scripts of version 20 or later use resolveType; older or unversioned ones
                     // use resolveLegacyType. Key and foreign-key columns are flagged to both.
                     if (version >= 20) {
                        spec = mapper.resolveType(sqlType, size, section.getValue("info:precision"), section.getValue("info:scale"), isKey || isFK);
                     } else {
                        spec = mapper.resolveLegacyType(sqlType, size, section.getValue("info:precision"), section.getValue("info:scale"), isKey || isFK);
                     }
                  } catch (Exception ex) {
                     throw ErrorUtils.wrapError(ex, ErrorCategory.RSB);
                  }

                  decimalDigits = 0;
                  precision = 0;
                  fullTypeName = "string";
                  columnSize = mapper.resolveSize(sqlType, spec.size, spec.precision, fullTypeName, isKey || isFK);
                  typeCode = 12;
               } else {
                  typeCode = TypeUtil.sqlTypeCode(fullTypeName);

                  try {
                     if (version >= 20) {
                        spec = mapper.resolveType(typeCode, size, section.getValue("info:precision"), section.getValue("info:scale"), isKey || isFK);
                     } else {
                        spec = mapper.resolveLegacyType(typeCode, size, section.getValue("info:precision"), section.getValue("info:scale"), isKey || isFK);
                     }
                  } catch (Exception ex) {
                     throw ErrorUtils.wrapError(ex, ErrorCategory.RSB);
                  }

                  columnSize = spec.size;
                  decimalDigits = spec.scale;
                  precision = spec.precision;
               }

               // With Normalizeschema on, a section whose info:normalized is set to false is
               // dropped entirely and does not use up an ordinal.
               if (normalize) {
                  String bNormalized = section.getValue("info:normalized");
                  if (!StringUtils.isEmpty(bNormalized) && !StringUtils.toBoolean(bNormalized, true)) {
                     continue;
                  }
               }

               if (this.settings.isUpperCaseIdentifiers()) {
                  colName = colName.toUpperCase();
               }

               List<String> columnData = new ArrayList<>();
               this.addProcedureAttribute(columnData, "IsStandardColumn", "true");
               this.addProcedureAttribute(columnData, "info:type", secType);
               if (isPseudoColumn) {
                  this.addProcedureAttribute(columnData, "IsPseudoColumn", "true");
               }

               String sVal = section.getValue("info:other");
               if (sVal != null) {
                  this.addProcedureAttribute(columnData, "other", sVal);
               }

               sVal = section.getValue("info:alias");
               if (sVal != null) {
                  this.addProcedureAttribute(columnData, "alias", sVal);
               }

               sVal = section.getValue("info:required");
               if (sVal != null) {
                  this.addProcedureAttribute(columnData, "required", sVal);
               }

               String[] infoColumns;
               int i;
               // Must run before isExcludedInfoKey is called, since that method reads the static
               // array.
               initExcludedInfoKeys();
               infoColumns = section.matchingKeys("info:*");

               // Multi-valued info keys are joined with commas, for example values "a" and "b"
               // give "a,b".
               for (i = 0; i < infoColumns.length; ++i) {
                  if (!isExcludedInfoKey(infoColumns[i])) {
                     int elementCount = section.countValues(infoColumns[i]);
                     if (elementCount <= 1) {
                        sVal = section.getValue(infoColumns[i]);
                     } else {
                        StringBuilder sb = new StringBuilder();

                        for (int j = 0; j < elementCount; ++j) {
                           if (sb.length() > 0) {
                              sb.append(",");
                           }

                           sb.append(section.getValueAt(infoColumns[i], j));
                        }

                        sVal = sb.toString();
                     }

                     this.addProcedureAttribute(columnData, infoColumns[i], sVal);
                  }
               }

               // other: keys are copied with getValue only, unlike the info: keys above, which
               // join every value.
               infoColumns = section.matchingKeys("other:*");

               for (i = 0; i < infoColumns.length; ++i) {
                  this.addProcedureAttribute(columnData, infoColumns[i], section.getValue(infoColumns[i]));
               }

               // An empty catalog or schema falls back to the connection default. Reassigning the
               // parameter carries that default to the remaining sections.
               if (StringUtils.isEmpty(schemaName)) {
                  schemaName = this.settings.getDefaultCatalog();
               }

               if (StringUtils.isEmpty(tableSchema)) {
                  tableSchema = this.settings.getDefaultSchema();
               }

               int bufferLength = TypeUtil.binaryFormat(fullTypeName);
               // The auto-increment-side read-only flag is set only for key columns that are also
               // read-only. The later readOnly argument carries the plain read-only state.
               boolean isReadOnly = isKey && readOnly;
               // Ordinals start at 0 and count only the columns actually emitted.
               ColumnInfo column = new ColumnInfo(index++, schemaName, tableSchema, tableName, colName, typeCode, bufferLength, columnSize, decimalDigits, precision, isAutoIncrement, isReadOnly, false, isNullable, readOnly, isKey, false, remarks, references, columnData);
               columns.add(column);
            }
         }
      }

   }

   /**
    * Cuts the name at the last position of character code 46. A match at index 0, or none at all,
    * leaves the name unchanged.
    */
   private String stripExtension(String filename) {
      int pos = filename.lastIndexOf(46);
      if (pos > 0) {
         filename = filename.substring(0, pos);
      }

      return filename;
   }

   /**
    * Scans attributes for an "IsHidden" key ignoring case. When several keys match, the last one
    * enumerated decides, and the default is false.
    */
   private boolean isHidden(ScriptMetadata md) throws ActionException {
      boolean isHidden = false;
      if (md.attributes != null && md.attributes.size() > 0) {
         Enumeration e = md.attributes.keys();

         while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = md.attributes.get(name);
            if (StringUtils.equalsIgnoreCase("IsHidden", name)) {
               isHidden = StringUtils.toBoolean(value, false);
            }
         }
      }

      return isHidden;
   }

   /**
    * Returns the value of the first attribute whose key matches ignoring case, or null when none
    * does or there are no attributes.
    */
   private String getProperty(ScriptMetadata md, String key) throws ActionException {
      if (md.attributes != null && md.attributes.size() > 0) {
         Enumeration e = md.attributes.keys();

         while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (StringUtils.equalsIgnoreCase(key, name)) {
               return md.attributes.get(name);
            }
         }
      }

      return null;
   }

   /**
    * Turns the sections of a procedure script into ParameterInfo entries appended to parameters. A
    * summary section supplies the procedure title, with spaces removed, used for every later
    * parameter, so procName is only the name used before any summary.
    */
   protected void addProcedureColumns(String schemaName, String tableSchema, String procName, List<ColumnRecord> sections, List<ParameterInfo> parameters) throws ActionException {
      String title = procName;
      int index = 0;

      for (ColumnRecord section : sections) {
         String type = section.getValue("info:type");
         if (type != null && type.equalsIgnoreCase("summary")) {
            title = StringUtils.replace(section.getValue("info:title"), " ", "");
            continue;
         }

         String colName = section.getValue("info:name");
         String dataType = section.getValue("info:datatype");
         String remarks = section.getValue("info:description");
         boolean nullable = StringUtils.toBoolean(section.getValue("info:isnullable"), true);
         boolean required = StringUtils.toBoolean(section.getValue("info:required"), false);
         boolean sensitive = StringUtils.toBoolean(section.getValue("info:issensitive"), false);
         String fullTypeName = null;
         // a trailing '#' marks an array parameter
         if (colName.endsWith("#")) {
            colName = colName.substring(0, colName.length() - 1);
            // The marker becomes an IsArray attribute with value "true"; non-array parameters get
            // no IsArray attribute.
            fullTypeName = "true";
         }

         String bufferLength = section.getValue("info:columnsize");
         if (bufferLength == null || bufferLength.length() <= 0) {
            // Size defaults to "2000" when the section gives none.
            bufferLength = "2000";
         }

         String direction;
         // Input sections are IN parameters. Other sections take other:paramType and default to
         // RESULT_COLUMN.
         if (StringUtils.equalsIgnoreCase(type, "input")) {
            direction = "IN";
         } else {
            direction = section.getValue("other:paramType");
            if (StringUtils.isEmpty(direction)) {
               direction = "RESULT_COLUMN";
            }
         }

         List<String> attrs = new ArrayList<>();
         if (!StringUtils.isEmpty(fullTypeName)) {
            this.addProcedureAttribute(attrs, "IsArray", fullTypeName);
         }

         this.addProcedureAttribute(attrs, "IsCDataProvided", "true");
         String val = section.getValue("info:streaminput");
         if (!StringUtils.isEmpty(val)) {
            this.addProcedureAttribute(attrs, "StreamInput", val);
         }

         val = section.getValue("info:streamoutput");
         if (!StringUtils.isEmpty(val)) {
            this.addProcedureAttribute(attrs, "StreamOutput", val);
         }

         if (StringUtils.equalsIgnoreCase("output", type)) {
            this.addProcedureAttribute(attrs, "IsResultOutput", "true");
         }

         // A "*" column is kept but flagged hidden, matching the WildcardOutput mark that
         // getProcedures sets.
         if (colName.equals("*")) {
            this.addProcedureAttribute(attrs, "IsHidden", "true");
         }

         // The n values live under "info:value#1" to "info:value#n" and are joined with commas,
         // for example 2 values give "v1,v2".
         int valueCount = section.countValues("info:value");
         if (valueCount > 0) {
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);

            for (int n = 1; n <= valueCount; ++n) {
               if (n > 1) {
                  sb.append(",");
               }

               sb.append(section.getValue("info:value#" + n));
            }

            this.addProcedureAttribute(attrs, "values", sb.toString());
         }

         val = section.getValue("info:default");
         if (val != null) {
            this.addProcedureAttribute(attrs, "default", val);
         }

         String[] otherColumns = section.matchingKeys("other:*");

         for (int i = 0; i < otherColumns.length; ++i) {
            this.addProcedureAttribute(attrs, otherColumns[i], section.getValue(otherColumns[i]));
         }

         // The default catalog replaces the given one unless the name is non-empty and multiple
         // catalogs are supported; the schema follows the same rule.
         if (StringUtils.isEmpty(schemaName) || !this.settings.getBooleanSetting(SettingKey.SupportsMultipleCatalogs, false)) {
            schemaName = this.settings.getDefaultCatalog();
         }

         if (StringUtils.isEmpty(tableSchema) || !this.settings.getBooleanSetting(SettingKey.SupportsMultipleSchemas, false)) {
            tableSchema = this.settings.getDefaultSchema();
         }

         // Ordinals count every non-summary section, starting at 0.
         ParameterInfo p = TypeUtil.createParameter(schemaName, tableSchema, title, colName, direction, nullable, required, sensitive, dataType, bufferLength, null, remarks, index++, attrs);
         parameters.add(p);
      }
   }

   /**
    * Lists tables from .rsd scripts, then built-in definitions, then the delegate. tableKey is
    * used to skip built-in and delegate tables whose key was already seen.
    */
   private TableInfo[] getTablesInternal(String catalog, String schema, String table, String[] typeNames) throws Exception {
      ParquetDataSource dataSource = this.getDataSource();
      int scriptTypes = this.getScriptTypeFlags();
      int disabled = 2;
      // Bit 2 is cleared so the .rsd listing skips that script kind, for example flags 7 become 5.
      // Tables of that kind come from getTablesFromScripts below.
      int keywordTypes = scriptTypes & ~disabled;
      List<ColumnRecord> records = dataSource.listObjectsByFlags(keywordTypes);
      Hashtable<String, TableInfo> ht = new Hashtable<>();
      TableList tableInfo = new TableList();

      for (ColumnRecord record : records) {
         String rsb = record.getValue("rsb:filename");
         if (StringUtils.endsWith(rsb, ".rsd", true)) {
            TypeInfoRecord ti = dataSource.resolveFileWithFlags(rsb, keywordTypes);
            if (ti != null && !this.isInternal(ti)) {
               ScriptMetadata md = dataSource.loadFile(ti).holder.getMetadata();
               if (md != null) {
                  String methodName;
                  if (2 == ti.columnSize) {
                     methodName = md.name.replace(" ", "");
                  } else {
                     methodName = this.stripExtension(rsb);
                  }

                  boolean isHidden = false;
                  List<String> attrs = new ArrayList<>();
                  String catalogName = null;
                  String schemaName = null;
                  String tableType = null;
                  if (md.attributes != null && md.attributes.size() > 0) {
                     // An attribute key of exactly "isinternal" hides the script; this containsKey
                     // check is case-sensitive.
                     if (md.attributes.containsKey("isinternal")) {
                        continue;
                     }

                     Enumeration e = md.attributes.keys();

                     // IsHidden, catalog, schema and tabletype are read ignoring case. Every other
                     // attribute is passed on as "other:<key>".
                     while (e.hasMoreElements()) {
                        String key = (String) e.nextElement();
                        String value = md.attributes.get(key);
                        if (StringUtils.equalsIgnoreCase("IsHidden", key)) {
                           isHidden = StringUtils.toBoolean(value, false);
                        } else if (StringUtils.equalsIgnoreCase("catalog", key)) {
                           catalogName = value;
                        } else if (StringUtils.equalsIgnoreCase("schema", key)) {
                           schemaName = value;
                        } else if (StringUtils.equalsIgnoreCase("tabletype", key)) {
                           tableType = value;
                        } else {
                           this.addProcedureAttribute(attrs, "other:" + key, value);
                        }
                     }
                  }

                  // When ti.columnSize is 1, the script's createFormat is exposed as the Location
                  // attribute.
                  if (ti.columnSize == 1) {
                     this.addProcedureAttribute(attrs, "Location", ti.createFormat);
                  }

                  if (StringUtils.isEmpty(tableType)) {
                     // Without a declared tabletype, the type comes from the script methods.
                     // tableTypeFor throws for methods it rejects, which fails the whole listing.
                     tableType = tableTypeFor(md.methods);
                  }

                  if ((typeNames == null || StringUtils.containsString(typeNames, tableType)) && (table == null || StringUtils.equalsIgnoreCase(table, methodName))) {
                     // Bits 2, 4 and 8 of the capability flags become IsInsertable, IsUpdateable
                     // and IsDeletable as "true" or "false" pairs.
                     int capabilities = getCapabilityFlags(md.methods);
                     attrs.add("IsInsertable");
                     attrs.add((capabilities & 2) != 0 ? "true" : "false");
                     attrs.add("IsUpdateable");
                     attrs.add((capabilities & 4) != 0 ? "true" : "false");
                     attrs.add("IsDeletable");
                     attrs.add((capabilities & 8) != 0 ? "true" : "false");
                     String tableProps = StringUtils.isEmpty(md.properties) ? null : md.properties;
                     String description = StringUtils.isEmpty(md.description) ? "" : md.description;
                     String defCatalog = this.settings.getDefaultCatalog();
                     String defSchema = this.settings.getDefaultSchema();
                     // A script without a catalog takes the requested catalog when multiple
                     // catalogs are supported, and otherwise the default. Schemas follow the same
                     // rule.
                     if (StringUtils.isEmpty(catalogName)) {
                        if (this.supportsMultipleCatalogs && !StringUtils.isEmpty(catalog)) {
                           catalogName = catalog;
                        } else {
                           catalogName = defCatalog;
                        }
                     }

                     if (StringUtils.isEmpty(schemaName)) {
                        if (this.supportsMultipleSchemas && !StringUtils.isEmpty(schema)) {
                           schemaName = schema;
                        } else {
                           schemaName = defSchema;
                        }
                     }

                     // The resolved names must match any requested catalog and schema ignoring
                     // case. A default that differs from the request drops the table.
                     boolean accept = (StringUtils.isEmpty(catalog) || StringUtils.equalsIgnoreCase(catalogName, catalog)) && (StringUtils.isEmpty(schema) || StringUtils.equalsIgnoreCase(schemaName, schema));
                     if (accept) {
                        TableInfo tbl = new TableInfo(catalogName, schemaName, methodName, tableType, tableProps, description, isHidden, attrs);
                        // Script tables are not deduplicated against each other; two scripts with
                        // the same key are both listed, and the later one stays in the map.
                        ht.put(tableKey(tbl), tbl);
                        tableInfo.add(tbl);
                     }
                  }
               }
            }
         }
      }

      // Built-in definitions are added only when bit 2 is enabled, and only for keys not already
      // listed.
      if ((scriptTypes & 2) != 0) {
         TableInfo[] keywordTables = this.getTablesFromScripts(catalog, schema, table, typeNames);
         if (keywordTables != null) {
            for (TableInfo tbl : keywordTables) {
               if (!ht.containsKey(tableKey(tbl))) {
                  tableInfo.add(tbl);
                  ht.put(tableKey(tbl), tbl);
               }
            }
         }
      }

      // finish must run before getItems. Delegate tables are appended after it and skipped when
      // their key is already known.
      tableInfo.finish();
      List<TableInfo> items = tableInfo.getItems();
      if (this.delegate != null) {
         TableInfo[] delegateItems = this.delegate.getTables(catalog, schema, table, typeNames);
         if (delegateItems != null) {
            for (TableInfo item : delegateItems) {
               if (!ht.containsKey(tableKey(item))) {
                  items.add(item);
                  ht.put(tableKey(item), item);
               }
            }
         }
      }

      return items.toArray(new TableInfo[items.size()]);
   }

   /**
    * Lists tables from the built-in definitions. Each row holds the table type at index 0,
    * followed by key/value pairs.
    */
   private TableInfo[] getTablesFromScripts(String catalog, String schema, String table, String[] typeNames) throws Exception {
      TableList tableInfo = new TableList();
      String defCatalog = this.settings.getDefaultCatalog();
      String defSchema = this.settings.getDefaultSchema();
      SystemTableCatalog tableDefinitions = this.getTableDefinitions();

      for (String[] values : tableDefinitions.getRows()) {
         String tableType = values[0];
         String catalogName = null;
         String schemaName = null;
         String tableName = null;
         String tableProps = "";
         String description = "";
         boolean isHidden = false;
         boolean isInternal = false;
         List<String> attrs = new ArrayList<>();
         attrs.add("IsStandardTable");
         attrs.add("true");

         // the remaining entries are key/value pairs
         for (int i = 1; i < values.length; i += 2) {
            String key = values[i];
            // The pairs must be complete. A row with an even length makes this read past the end.
            String value = values[i + 1];
            if (StringUtils.equalsIgnoreCase(key, "title")) {
               tableName = value;
            } else if (StringUtils.equalsIgnoreCase(key, "prop")) {
               tableProps = value;
            } else if (StringUtils.equalsIgnoreCase(key, "desc")) {
               description = value;
            } else if (StringUtils.equalsIgnoreCase(key, "description")) {
               description = value;
            } else if (StringUtils.equalsIgnoreCase(key, "other:catalog")) {
               catalogName = value;
            } else if (StringUtils.equalsIgnoreCase(key, "other:schema")) {
               schemaName = value;
            } else if (StringUtils.equalsIgnoreCase(key, "other:ishidden")) {
               isHidden = StringUtils.parseBoolean(value, false);
            } else if (StringUtils.equalsIgnoreCase(key, "other:isinternal")) {
               isInternal = StringUtils.parseBoolean(value, false);
               // other:isinternal ends the scan of the row whether it is true or false. Pairs
               // after it are ignored, and it is not copied into the attributes.
               break;
            }

            // Every other: key, including catalog, schema and ishidden, is also passed through as
            // an attribute.
            if (StringUtils.startsWith(key, "other:", true)) {
               attrs.add(key);
               attrs.add(value);
            }
         }

         if (isInternal) {
            continue;
         }

         // Missing catalog and schema fall back in the same way as in getTablesInternal: the
         // requested name when multiple values are supported, otherwise the default.
         if (StringUtils.isEmpty(catalogName)) {
            if (this.supportsMultipleCatalogs && !StringUtils.isEmpty(catalog)) {
               catalogName = catalog;
            } else {
               catalogName = defCatalog;
            }
         }

         if (StringUtils.isEmpty(schemaName)) {
            if (this.supportsMultipleSchemas && !StringUtils.isEmpty(schema)) {
               schemaName = schema;
            } else {
               schemaName = defSchema;
            }
         }

         boolean accept = (StringUtils.isEmpty(catalog) || StringUtils.equalsIgnoreCase(catalogName, catalog)) && (StringUtils.isEmpty(schema) || StringUtils.equalsIgnoreCase(schemaName, schema));
         // The table filter compares against the row's title ignoring case. A row with no title
         // fails any named filter.
         if (accept && (table == null || StringUtils.equalsIgnoreCase(tableName, table)) && (typeNames == null || StringUtils.containsString(typeNames, tableType))) {
            TableInfo tableEntry = new TableInfo(catalogName, schemaName, tableName, tableType, tableProps, description, isHidden, attrs);
            tableInfo.add(tableEntry);
         }
      }

      return tableInfo.getResults();
   }

   /**
    * Derives VIEW or TABLE from a script's method list. Empty means TABLE. A single method must be
    * GET, which gives VIEW, and anything else throws. A list must include GET and is VIEW unless
    * POST, MERGE or DELETE also appear. For example "GET,GETDELETED" gives VIEW, "GET,POST" gives
    * TABLE and "POST,DELETE" throws.
    */
   private static String tableTypeFor(String methods) throws ActionException {
      if (StringUtils.isEmpty(methods)) {
         return "TABLE";
      } else {
         boolean isView;
         if (!methods.contains(",")) {
            if (methods.equalsIgnoreCase("GET")) {
               isView = true;
               return isView ? "VIEW" : "TABLE";
            } else {
               throw ErrorUtils.createError(ErrorCategory.RSB, "Invalid method {0} found in the script.", new Object[]{methods});
            }
         } else {
            boolean hasGet = false;
            boolean hasGetDeleted = false;
            boolean hasPost = false;
            boolean hasMerge = false;
            boolean hasDelete = false;

            for (String m : StringUtils.split(methods, true, ", ")) {
               if (m.equalsIgnoreCase("GET")) {
                  hasGet = true;
               } else if (m.equalsIgnoreCase("GETDELETED")) {
                  hasGetDeleted = true;
               } else if (m.equalsIgnoreCase("POST")) {
                  hasPost = true;
               } else if (m.equalsIgnoreCase("MERGE")) {
                  hasMerge = true;
               } else if (m.equalsIgnoreCase("DELETE")) {
                  hasDelete = true;
               }
            }

            if (!hasGet) {
               throw ErrorUtils.createError(ErrorCategory.RSB, "Invalid method {0} found in the script.", new Object[]{methods});
            } else {
               boolean hasExtra = hasPost || hasMerge || hasDelete;
               isView = !hasExtra;
               return isView ? "VIEW" : "TABLE";
            }
         }
      }
   }

   /**
    * Builds the script-kind mask from EnabledScriptTypes: FILE sets 1, BUILDIN sets 2 and
    * CUSTOMIZED sets 4, so "FILE,CUSTOMIZED" gives 5. An empty setting enables all three bits,
    * giving 7.
    */
   private int getScriptTypeFlags() {
      String scriptTypes = this.settings.getSetting("EnabledScriptTypes");
      int flags;
      if (StringUtils.isEmpty(scriptTypes)) {
         flags = 7;
      } else {
         String[] values = StringUtils.tokenize(scriptTypes, ",");
         flags = 0;
         if (StringUtils.indexOfItem(values, "FILE") > -1) {
            flags |= 1;
         }

         if (StringUtils.indexOfItem(values, "BUILDIN") > -1) {
            flags |= 2;
         }

         if (StringUtils.indexOfItem(values, "CUSTOMIZED") > -1) {
            flags |= 4;
         }
      }

      String metadataSrcs = this.settings.getSetting("MetadataSources");
      // MetadataSources "User" overrides everything above with 5, which leaves out bit 2.
      if (StringUtils.equalsIgnoreCase(metadataSrcs, "User")) {
         flags = 5;
      }

      return flags;
   }

   /**
    * Matches ignoring case. excludedInfoKeys must already be filled by initExcludedInfoKeys, or
    * the loop fails on a null array.
    */
   private static boolean isExcludedInfoKey(String key) {
      for (int i = 0; i < excludedInfoKeys.length; ++i) {
         if (StringUtils.equalsIgnoreCase(excludedInfoKeys[i], key)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Fills the static list on first call and leaves it unchanged afterwards.
    */
   private static void initExcludedInfoKeys() {
      if (excludedInfoKeys == null) {
         String[] temp = new String[]{"info:type", "info:name", "info:datatype", "info:iskey", "info:isreadonly", "info:isnullable", "info:description", "info:columnsize", "info:scale", "info:references"};
         excludedInfoKeys = temp;
      }

   }

   /**
    * Flattens a loaded .rsd script into one record. Metadata fields go under rsb: keys and
    * attributes under "other:<name>". Each set statement directly inside a top-level script block
    * is stored as "set:<attr>", which executeCommand copies into request parameters.
    */
   private static ColumnRecord toScriptInfo(ScriptFile result) throws ActionException {
      ColumnRecord info = RecordFactory.create();
      ScriptMetadata md = result.holder.getMetadata();
      if (md != null) {
         info.setValue("rsb:opname", md.opName);
         info.setValue("rsb:methods", md.methods);
         info.setValue("rsb:properties", md.properties);
         info.setValue("rsb:description", md.description);
         if (md.attributes != null && md.attributes.size() > 0) {
            Enumeration e = md.attributes.keys();

            while (e.hasMoreElements()) {
               String name = (String) e.nextElement();
               info.setValue("other:" + name, md.attributes.get(name));
            }
         }
      }

      if (result.tree != null) {
         for (int i = 0; i < result.tree.childCount(); ++i) {
            ElementNode node = result.tree.child(i);
            if (node != null && node.kind instanceof ScriptBlockType) {
               for (int j = 0; j < node.childCount(); ++j) {
                  ElementNode node2 = node.child(j);
                  if (node2 != null && node2.kind instanceof SetStatementType) {
                     String name = null;
                     String value = null;

                     for (Object o : node2.items) {
                        if (o instanceof Attribute) {
                           Attribute token = (Attribute) o;
                           if (StringUtils.equalsIgnoreCase("attr", token.getName())) {
                              name = token.getValue();
                           } else if (StringUtils.equalsIgnoreCase("value", token.getName())) {
                              value = token.getValue();
                           }
                        }
                     }

                     // A set statement without an attr name or without a value is skipped.
                     if (!StringUtils.isEmpty(name) && value != null) {
                        info.setValue("set:" + name, value);
                     }
                  }
               }
            }
         }
      }

      return info;
   }

   /**
    * Lists the catalog/schema pairs matching the filters. Which branch applies depends on whether
    * each Supports setting is present, not on its value. A null filter matches everything. With
    * neither setting, only the default pair is returned when the filters allow it, and otherwise
    * the result is empty.
    */
   private SchemaInfo[] getCatalogSchemaPairs(String catalog, String schema) throws Exception {
      List<SchemaInfo> pairs = new ArrayList<>();
      String defCatalog = this.settings.getDefaultCatalog();
      String defSchema = this.settings.getDefaultSchema();
      if (this.settings.hasSetting(SettingKey.SupportsMultipleCatalogs) && this.settings.hasSetting(SettingKey.SupportsMultipleSchemas)) {
         CatalogInfo[] catalogs = this.settings.getCatalogs();
         // When the catalog list is null, the loop runs once with a null catalog name so schemas
         // are still fetched.
         int len = catalogs == null ? 1 : catalogs.length;

         for (int i = 0; i < len; ++i) {
            String name = null;
            if (catalogs != null) {
               name = catalogs[i].getName();
               if (catalog != null && !StringUtils.equalsIgnoreCase(catalog, name)) {
                  continue;
               }
            }

            SchemaInfo[] scheDetail = this.settings.getSchemasOf(name);

            for (int j = 0; scheDetail != null && j < scheDetail.length; ++j) {
               SchemaInfo item = scheDetail[j];
               if (schema == null || StringUtils.equalsIgnoreCase(schema, item.getSchema())) {
                  // Schemas returned without a catalog are copied with the current catalog name so
                  // every pair is fully qualified.
                  if (item.getCatalog() == null) {
                     item = SchemaInfo.copyWith(item, name, item.getSchema());
                  }

                  pairs.add(item);
               }
            }
         }
      } else if (this.settings.hasSetting(SettingKey.SupportsMultipleCatalogs)) {
         CatalogInfo[] catalogs = this.settings.getCatalogs();
         if (catalogs != null && catalogs.length > 0) {
            for (CatalogInfo item : catalogs) {
               // Each catalog is paired with the default schema, and a schema filter must equal
               // that default.
               if ((catalog == null || StringUtils.equalsIgnoreCase(catalog, item.getName())) && (schema == null || StringUtils.equalsIgnoreCase(schema, defSchema))) {
                  pairs.add(new SchemaInfo(item.getName(), defSchema, null));
               }
            }
         }
      } else if (this.settings.hasSetting(SettingKey.SupportsMultipleSchemas)) {
         SchemaInfo[] scheDetail = this.settings.getSchemasOf(defCatalog);

         for (int i = 0; scheDetail != null && i < scheDetail.length; ++i) {
            SchemaInfo item = scheDetail[i];
            if (catalog == null || StringUtils.equalsIgnoreCase(catalog, defCatalog)) {
               if (item.getCatalog() == null) {
                  item = SchemaInfo.copyWith(item, defCatalog, item.getSchema());
               }

               if (schema == null || StringUtils.equalsIgnoreCase(schema, item.getSchema())) {
                  pairs.add(item);
               }
            }
         }
      } else if ((catalog == null || StringUtils.equalsIgnoreCase(catalog, defCatalog)) && (schema == null || StringUtils.equalsIgnoreCase(schema, defSchema))) {
         pairs.add(new SchemaInfo(defCatalog, defSchema, null));
      }

      return pairs.toArray(new SchemaInfo[pairs.size()]);
   }

   /**
    * Normalizes the supplied name and compares it, ignoring case, only against parameters whose
    * direction is 1 or 2. Returns -1 when none match.
    */
   private static int indexOfParameter(List<ParameterInfo> parameters, String name) {
      String normalized = TableNames.normalizeName(name);

      for (int i = 0; i < parameters.size(); ++i) {
         ParameterInfo p = parameters.get(i);
         if ((p.getDirection() == 1 || p.getDirection() == 2) && StringUtils.equalsIgnoreCase(p.getName(), normalized)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Returns the first index at or after i whose direction is 1 or 2, or -1.
    */
   private static int nextParameterIndex(List<ParameterInfo> parameters, int i) {
      for (int j = i; j < parameters.size(); ++j) {
         ParameterInfo p = parameters.get(j);
         if (p.getDirection() == 1 || p.getDirection() == 2) {
            return j;
         }
      }

      return -1;
   }

   /**
    * Fails on the first direction 1 or 2 parameter that is required, not an array and has no
    * default. Callers pass only the parameters no argument was bound to.
    */
   private static void checkRequiredParameters(String procName, List<ParameterInfo> parameters) throws Exception {
      for (int i = 0; i < parameters.size(); ++i) {
         ParameterInfo p = parameters.get(i);
         if ((p.getDirection() == 1 || p.getDirection() == 2) && !StringUtils.toBoolean(p.getProperty("IsArray"), false) && p.isRequired() && p.getProperty("default") == null) {
            throw ErrorUtils.createError(ErrorCategory.RSB, "The parameter [{0}] is required to have a value in order to execute [{1}].", new Object[]{p.getName(), procName});
         }
      }

   }

   /**
    * Binds supplied arguments by name. Every argument needs a name, so an unnamed one, or an
    * object of any other class, raises the mixing error. A matched non-array parameter moves from
    * remaining to matching. Array parameters stay in remaining and can match again.
    */
   private static <T> void bindNamedParameters(String procName, ParameterCollection params, List<T> exparams, boolean matchAll) throws Exception {
      List<ParameterInfo> remaining = new ArrayList<>(params.getParameters());
      List<ParameterInfo> matching = new ArrayList<>();
      if (exparams == null) {
         exparams = new ArrayList<>();
      }

      for (int i = 0; i < exparams.size(); ++i) {
         Object o = exparams.get(i);
         String name = null;
         if (o instanceof NamedParameter) {
            name = ((NamedParameter) o).getName();
         } else if (o instanceof PositionalParameter) {
            name = ((PositionalParameter) o).getName();
         }

         if (StringUtils.isEmpty(name)) {
            throw ErrorUtils.createError(ErrorCategory.RSB, "Cannot mix named and positional EXEC parameters");
         }

         int pos = indexOfParameter(remaining, name);
         if (pos < 0) {
            // An unknown name fails only when matchAll is set. A name already matched earlier is
            // accepted again rather than reported missing.
            if (matchAll && indexOfParameter(matching, name) < 0) {
               throw ErrorUtils.createError(ErrorCategory.RSB, "The parameter '{0}' does not exist.", new Object[]{name});
            }
         } else {
            boolean isArray = StringUtils.toBoolean(remaining.get(pos).getProperty("IsArray"), false);
            if (!isArray) {
               matching.add(remaining.get(pos));
               remaining.remove(pos);
            }
         }
      }

      checkRequiredParameters(procName, remaining);
   }

   /**
    * Binds supplied arguments in order. Each one takes the next direction 1 or 2 parameter from
    * lastParamIndex on. For example, with parameters a and b and three arguments, the third finds
    * none and fails when matchAll is set, reported by its name or its position "2".
    */
   private static <T> void bindParameters(String procName, ParameterCollection params, List<T> exparams, boolean matchAll, boolean orderCheck) throws Exception {
      List<ParameterInfo> remaining = new ArrayList<>(params.getParameters());
      if (exparams == null) {
         exparams = new ArrayList<>();
      }

      int lastParamIndex = 0;

      for (int i = 0; i < exparams.size(); ++i) {
         Object o = exparams.get(i);
         String name = null;
         if (o instanceof NamedParameter) {
            name = ((NamedParameter) o).getName();
         } else if (o instanceof ParameterValue) {
            name = ((ParameterValue) o).getName();
         } else if (o instanceof PositionalParameter) {
            name = ((PositionalParameter) o).getName();
         }

         // With orderCheck set, any named argument raises the mixing error.
         if (orderCheck && !StringUtils.isEmpty(name)) {
            throw ErrorUtils.createError(ErrorCategory.RSB, "Cannot mix named and positional EXEC parameters");
         }

         int pos = nextParameterIndex(remaining, lastParamIndex);
         if (pos < 0) {
            if (matchAll) {
               throw ErrorUtils.createError(ErrorCategory.RSB, "The parameter '{0}' does not exist.", new Object[]{name == null ? i + "" : name});
            }
         } else {
            boolean isArray = StringUtils.toBoolean(remaining.get(pos).getProperty("IsArray"), false);
            if (!isArray) {
               // Removing the bound parameter shifts the next one into pos, so lastParamIndex
               // stays at pos. An array parameter is kept and skipped instead.
               remaining.remove(pos);
               lastParamIndex = pos;
            } else {
               lastParamIndex = pos + 1;
            }
         }
      }

      checkRequiredParameters(procName, remaining);
   }

   /**
    * Checks an EXEC against the resolved parameter list. All parameters must share the first one's
    * schema, or the reference is reported as ambiguous. Binding then goes by procedure kind, and
    * matchAll is on unless the statement is named-only.
    */
   private static void checkProcedureReference(ParameterCollection params, ProcedureStatement stmt, ParameterSet args) throws Exception {
      ProcedureDefinition proc = stmt.getProcedureName().getResolved();
      String schema = params.size() > 0 ? params.get(0).getSchema() : null;

      for (ParameterInfo param : params.getParameters()) {
         if (!StringUtils.equalsIgnoreCase(schema, param.getSchema())) {
            throw ErrorUtils.createError(ErrorCategory.RSB, "Ambiguous stored procedure reference found in multiple schemas, please specify schema name for procedure [{0}].", new Object[]{proc == null ? stmt.getProcedureName().getRawName() : proc.getFullName()});
         }
      }

      String paramName;
      // For a named procedure, the first declared parameter decides named or positional binding.
      // An empty list counts as named.
      if (proc instanceof NamedProcedure) {
         ParameterList pl = proc.getParameters();
         boolean namedParams = true;
         if (pl.size() > 0) {
            namedParams = !StringUtils.isEmpty(((NamedParameter) pl.get(0)).getName());
         }

         if (namedParams) {
            bindNamedParameters(proc.getFullName(), params, pl, !stmt.isNamedOnly());
         } else {
            paramName = proc.getFullName();
            boolean orderCheck = true;
            bindParameters(paramName, params, pl, !stmt.isNamedOnly(), orderCheck);
         }
      } else if (proc instanceof UnnamedProcedure) {
         ParameterList pl = proc.getInputParameters();
         paramName = proc.getFullName();
         boolean orderCheck = false;
         bindParameters(paramName, params, pl, !stmt.isNamedOnly(), orderCheck);
      } else {
         // When the procedure did not resolve, the runtime arguments are used instead, and the
         // first argument's name decides named or positional binding.
         boolean namedParams = true;
         if (args != null && args.size() > 0) {
            namedParams = !StringUtils.isEmpty(args.get(0).getName());
         }

         paramName = stmt.getProcedureName().getRawName();
         if (namedParams) {
            bindNamedParameters(paramName, params, args, !stmt.isNamedOnly());
         } else {
            boolean orderCheck = true;
            bindParameters(paramName, params, args, !stmt.isNamedOnly(), orderCheck);
         }
      }

   }
}
