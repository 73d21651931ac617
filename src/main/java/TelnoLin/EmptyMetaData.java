/*
 * Implements MetaData with no state and no effects, and no method here throws. Every lookup
 * returns a new empty array. getParent and the prepare, result and execute calls return null, and
 * isReadOnly reports false. Every lifecycle and transaction call does nothing.
 */
package TelnoLin;

class EmptyMetaData implements MetaData {
  @Override
  public MetaData getParent() throws Exception {
    // Callers walking up parents stop here because null is returned.
    return null;
  }
  
  @Override
  public boolean isReadOnly() throws Exception {
    // Reports writable even though no write call has any effect.
    return false;
  }
  
  @Override
  public TableType[] getTableTypes() throws Exception {
    // Each lookup returns a new zero-length array instead of null, so results can be iterated
    // without a null check.
    return new TableType[0];
  }
  
  @Override
  public Schema[] getSchemas(String catalog) throws Exception {
    return new Schema[0];
  }
  
  @Override
  public TableMeta[] getTables(String schema, String catalog, String tableName, String[] filter) throws Exception {
    return new TableMeta[0];
  }
  
  @Override
  public ColumnInfo[] getColumns(String schema, String catalog, String tableName, String columnName) throws Exception {
    return new ColumnInfo[0];
  }
  
  @Override
  public ProcedureInfo[] getProcedures(String schema, String catalog, String procedureName) throws Exception {
    return new ProcedureInfo[0];
  }
  
  @Override
  public SchemaColumn[] getSchemaColumns(String schema, String dtName, String columnName, int ordinal) throws Exception {
    return new SchemaColumn[0];
  }
  
  @Override
  public ForeignKeyInfo[] getForeignKeys(String schema, String dtName, String columnName) throws Exception {
    return new ForeignKeyInfo[0];
  }
  
  @Override
  public IndexInfo[] getIndexInfo(String schema, String catalog, String tableName) throws Exception {
    return new IndexInfo[0];
  }
  
  @Override
  public ParameterInfo[] getPrimaryKeys(String schema, String catalog, String tableName) throws Exception {
    return new ParameterInfo[0];
  }
  
  @Override
  public IndexInfo[] getImportedKeys(String schema, String catalog, String procedureName) throws Exception {
    return new IndexInfo[0];
  }
  
  @Override
  public ParameterInfo[] getExportedKeys(String schema, String catalog, String tableName) throws Exception {
    return new ParameterInfo[0];
  }
  
  @Override
  public Cursor prepare(PrepareRequest request) throws Exception {
    // prepare yields a null cursor, and getResult and execute also return null, so code chaining
    // these calls gets null at every step and must check for it.
    return null;
  }
  
  @Override
  public Handle getResult(Cursor cursor) throws Exception {
    return null;
  }
  
  @Override
  public Result execute(Cursor cursor, ExecutionOptions options, int batchSize) throws Exception {
    return null;
  }
  
  /**
   * open, close and the transaction calls below keep no state, so they may be called in any order
   * or repeatedly.
   */
  @Override
  public void open() throws Exception {}
  
  @Override
  public void close() throws Exception {}
  
  @Override
  public void begin() throws Exception {}
  
  @Override
  public void commit() throws Exception {}
  
  @Override
  public void setAutoCommit(boolean value) throws Exception {}
  
  @Override
  public void rollback() throws Exception {}
  
  @Override
  public void reset() throws Exception {}
  
  @Override
  public void clear() throws Exception {}
  
  @Override
  public void setIsolation(int isolationLevel) throws Exception {}
  
  @Override
  public void release(Cursor cursor) throws Exception {}
}
