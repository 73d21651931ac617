/*
 * Bundles named byte buffers with scalar flags and counters for one execution. It starts empty and
 * reset returns it to that state. Some of the buffers can be read as strings through getters.
 */
package TelnoLin;

public class ExecutionState implements Cloneable
{
  private ByteBuffer           schemaName;
  private ByteBuffer           tableName;
  private ByteBuffer           columnName;
  private ByteBuffer           indexName;
  private ByteBuffer           constraintName;
  private ByteBuffer           keyName;
  private ByteBuffer           sourceName;
  private ByteBuffer           targetName;
  private ByteBuffer           ownerName;
  private ByteBuffer           aliasName;
  private ByteBuffer           typeName;
  private ByteBuffer           defaultName;
  private ByteBuffer           collationName;
  private ByteBuffer           commentName;
  private ByteBuffer           pathName;
  private ByteBuffer           expressionName;
  private int                  position;
  private boolean              dirty;
  private ByteBuffer           prefixName;
  private ByteBuffer           suffixName;
  private boolean              ignoreCase;
  private long                 sequence;
  private int                  depth;
  private ByteBuffer           optionList;
  private boolean              strict;
  private ByteBuffer           hintList;
  private int                  count;
  private ByteBuffer           noteList;

  public ExecutionState()
  {
    schemaName = new ByteBuffer();
    tableName = new ByteBuffer();
    columnName = new ByteBuffer();
    indexName = new ByteBuffer();
    constraintName = new ByteBuffer();
    keyName = new ByteBuffer();
    sourceName = new ByteBuffer();
    targetName = new ByteBuffer();
    ownerName = new ByteBuffer();
    aliasName = new ByteBuffer();
    typeName = new ByteBuffer();
    defaultName = new ByteBuffer();
    collationName = new ByteBuffer();
    commentName = new ByteBuffer();
    pathName = new ByteBuffer();
    expressionName = new ByteBuffer();
    prefixName = new ByteBuffer();
    suffixName = new ByteBuffer();
    optionList = new ByteBuffer();
    hintList = new ByteBuffer();
    noteList = new ByteBuffer();
    // reset clears every buffer, so it has to run after all of them are created. Calling it
    // earlier would hit null fields.
    reset();
  }

  /**
   * Sets each scalar back to zero or false and empties each buffer in place, keeping the same
   * buffer objects.
   */
  public void reset()
  {
    position = 0;
    dirty = false;
    ignoreCase = false;
    sequence = 0;
    depth = 0;
    strict = false;
    count = 0;
    schemaName.clear();
    tableName.clear();
    columnName.clear();
    indexName.clear();
    constraintName.clear();
    keyName.clear();
    sourceName.clear();
    targetName.clear();
    ownerName.clear();
    aliasName.clear();
    typeName.clear();
    defaultName.clear();
    collationName.clear();
    commentName.clear();
    pathName.clear();
    expressionName.clear();
    prefixName.clear();
    suffixName.clear();
    optionList.clear();
    hintList.clear();
    noteList.clear();
  }

  public String getSchemaName()
  {
    return schemaName.asString();
  }

  public String getTableName()
  {
    return tableName.asString();
  }

  public String getSourceName()
  {
    return sourceName.asString();
  }

  public String getPathName()
  {
    return pathName.asString();
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public String getPrefixName()
  {
    return prefixName.asString();
  }

  public String getSuffixName()
  {
    return suffixName.asString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // A plain Object copy. The clone holds the same buffer objects as the original, so clearing or
    // resetting either one empties the other's buffers too. Scalar fields are copied
    // independently.
    return super.clone();
  }
}
