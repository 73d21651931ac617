/*
 * Defines the base for database connections. Subclasses supply opening, closing, metadata lookups,
 * query and update execution and statement translation. This class builds the combined
 * table-and-view listing and gives defaults for the optional calls: prepared execution throws, and
 * procedure, parameter and schema-column lookups return empty arrays until overridden.
 */
package TelnoLin;

import java.util.HashMap;

public abstract class AbstractConnection {
  /**
   * Unlike username, url is not final, so subclasses may reassign it after construction.
   */
  protected String url;
  
  protected final String username;
  
  private final HashMap<String, Object> properties = new HashMap<>();
  
  protected AbstractConnection(String url, String username) {
    this.url = url;
    this.username = username;
  }
  
  public abstract void open() throws Exception;
  
  public abstract void close() throws Exception;
  
  public abstract TableInfo[] getTables(String catalog, String schema, String table) throws Exception;
  
  public abstract TableInfo[] getViews(String catalog, String schema, String table) throws Exception;
  
  // Tables followed by views
  public TableInfo[] getAllMetadata(String catalog, String schema, String table) throws Exception {
    // Runs both subclass lookups with the same filters and merges the results into one array, e.g.
    // two tables and one view give three entries.
    TableInfoList info = new TableInfoList();
    info.addAll(getTables(catalog, schema, table));
    info.addAll(getViews(catalog, schema, table));
    return info.toArray();
  }
  
  public abstract ColumnInfo[] getIndexes(String catalog, String schema, String table) throws Exception;
  
  public abstract ParameterInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;
  
  public abstract IndexInfo[] getFunctions(String catalog, String schema) throws Exception;
  
  public abstract QueryResult executeQuery(Statement statement, ExecutionOptions options, int fetchSize) throws Exception;
  
  public abstract int executeUpdate(Statement statement, ExecutionOptions options) throws Exception;
  
  public abstract QueryResult executeQuery(String sql, ExecutionOptions options) throws Exception;
  
  public abstract Statement translateStatement(Statement statement, ExecutionOptions options) throws Exception;
  
  public Prepared prepare(Statement statement) throws Exception {
    // prepare and execute throw the same SQL-source error with code 0, so a subclass must override
    // both to support prepared statements.
    throw ExceptionWrapper.create(new ErrorFactory(ErrorSource.SQL, 0, "The prepare is not supported yet."));
  }
  
  public QueryResult execute(Prepared prepared, ExecutionOptions options) throws Exception {
    throw ExceptionWrapper.create(new ErrorFactory(ErrorSource.SQL, 0, "The prepare is not supported yet."));
  }
  
  /**
   * Ignores the observer unless a subclass overrides it.
   */
  public void setListener(Listener observer) {}
  
  public SchemaColumn[] getSchemaColumns(String typeName, String tableName, String columnName, int ordinal) throws Exception {
    // Returns a fresh zero-length array rather than null, so callers can iterate without a null
    // check.
    return new SchemaColumn[0];
  }
  
  public ProcedureInfo[] getProcedures(String objName, String schema, String catalog) throws Exception {
    return new ProcedureInfo[0];
  }

  /**
   * The parameters of a procedure that getProcedures lists; none unless overridden.
   */
  public ParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    return new ParameterInfo[0];
  }
}
