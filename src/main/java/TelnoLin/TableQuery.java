package TelnoLin;

import java.util.ArrayList;

/**
 * The Table Query transformation. Reads the rows of a table from the file
 * schema and writes changes back under the root table.
 */
public class TableQuery extends JsonPageWriter 
{
  /**
   * These three fields are set only by the context constructor. The (level, restoreDate)
   * constructor leaves them null and false.
   */
  private String tableName_;
  private String rootTableName_;
  private boolean isRootTable_;

  /**
   * Create a TableQuery instance passing in the script level and a flag
   * handed on to the base transformation.
   * 
   * @param level        the transformation script level
   * @param restoreDate  flag handed on to the base transformation
   * @throws ActionException if an error occurs
   */
  public TableQuery(int level, boolean restoreDate) throws ActionException
  {
    super(level, restoreDate);
  }

  /**
   * Construct a TableQuery instance passing in the ActionContext, script level
   * and flag to indicate if the transformation is for restoring data.
   *
   * @param context      action context for the transformation
   * @param level        the transformation script level
   * @param restoreDate  flag handed on to the base transformation
   * @param options      server options
   * @throws ActionException if an error occurs
   */
  TableQuery(ActionContext context, int level, boolean restoreDate, ServerOptions options) throws ActionException
  {
    super(context, level, restoreDate, options);

    // The table name is taken from the context values "table" and "TableName".
    tableName_ = StringUtils.firstNonEmpty(context.getValue("table"), context.getValue("TableName"));
    rootTableName_ = QueryUtils.getTableAttributes(context, tableName_, true).get("other:rootTableName");
    // True when the queried table is itself the root table. This decides whether applyChanges ends
    // the record.
    isRootTable_ = StringUtils.equalsIgnoreCase(rootTableName_, tableName_);
  }
  
  /**
   * Applies the table query to the schema of the supplied file.
   *
   * @param filename the file name (not used by this query)
   * @param tableName the table name used as source
   * @param fmd the file and metadata 
   * @return an ArrayList of ResultRow objects
   * @throws ActionException if an error occurs
   */
  @Override
  public ArrayList<ResultRow> queryRecords(String filename, String tableName, FileMetaData fmd)
    throws ActionException
  {
    // A full read rather than a names-only scan. The filename argument is not used.
    return buildPlan(fmd, tableName, false).getRows();
  }
 
  /**
   * Writes the rows of the first argument into the page under the root table.
   * 
   * @param parms is an array of Arguments.Argument objects
   * @throws ActionException if an error occurs
   */
  @Override
  public void applyChanges(Arguments.Argument[] parms) throws ActionException
  {
    // The page is fetched on the first call only and then reused.
    if (pageOfRows == null)
      pageOfRows = fetchPage(context, pageBuffer);
    
    // Only the first argument is used. An empty array throws ArrayIndexOutOfBoundsException.
    PlanNode root = convertRecord(parms[0]);

    RelationalRecordWriter writer = new RelationalRecordWriter(
      pageBuffer, pageOfRows, tableName_, context, level, nullable, 
      isRootTable_, options, valueFormatter);
    
    // Every top-level child of the converted record is written under the root table at depth 0.
    for (PlanNode b : root.children) 
      writer.writeNode(rootTableName_, rootTableName_, b.name, b, 0);
    
    // The writer's page replaces the stored one, so the next call continues from it.
    pageOfRows = writer.getWriter();
    
    // endRecord runs only for the root table and always before the counters are written.
    if (isRootTable_)
      writer.endRecord();
    writer.writeCounters();
  }

  /**
   * Builds a list of names from the file schema for use in validation.
   * 
   * @param fmd the file and metadata from a file handler
   * 
   * @param tableName the table name used as source
   * @return the list of names
   * @throws ActionException if an error occurs
   */
  public ArrayList<String> listNames(FileMetaData fmd, String tableName) throws ActionException
  {
    // A names-only scan. Here tableName, not the root table name, becomes the top-level name.
    return buildPlan(fmd, tableName, true).getNames();
  }
  
  /**
   * Builds the query plan from the schema of the file.
   * @param fmd file and metadata from the file handler.
   * @param tableName name used as the top level name in a names-only scan.
   *   For normal reads the root table name is used instead.
   * @param namesOnly flag to indicate a names-only scan.
   * @return the plan built from the file.
   * @throws ActionException when an issue occurs during plan construction.
   */
  private QueryPlan buildPlan(FileMetaData fmd, String tableName, boolean namesOnly) throws ActionException
  {
    String hierarchicalName;
    RowGroup headGroup;
    
    headGroup = new RowGroup();
    
    // Starts at schema index 1, so entry 0 is never added as a child.
    addSchemaChildren(headGroup, fmd, 1, fmd.schema.size());

    String parentName;
    
    QueryPlan planNode;
    if (namesOnly)
    {
      hierarchicalName = tableName;
      planNode = new NameListPlan();
    }
    else
    {
      hierarchicalName = rootTableName_;
      planNode = new QueryPlan(
        tableName_, isRootTable_, level, nullable);
    }
    
    // Look for plain columns and for nested groups that have content at the top level.
    boolean hasColumns = false;
    // A nested group counts only if it has at least one child.
    boolean hasObject = false;

    // Stays empty when there are no plain columns, so top-level nodes are then added with an empty
    // parent name.
    parentName = "";
    
    for (int j = 0, p = headGroup.children.size(); j < p; j++)
    {
      RowGroup inner = (RowGroup)headGroup.children.get(j);

      if (inner.isLeaf) hasColumns = true;
      else
      {
        if (!inner.children.isEmpty())
          hasObject = true;
      }
    }
    
    if (hasColumns)
    {
      parentName = hierarchicalName;
      
      // A names-only scan lists the top name. A read adds an "_id" row only when plain columns and
      // non-empty nested groups are both present.
      if (namesOnly) 
        planNode.getNames().add(hierarchicalName);
      else
        if (hasObject)
          planNode.getRows().add(ResultRow.create(
            "_id", 4,
            hierarchicalName, true, ""));
    }
    
    for (int j = 0, p = headGroup.children.size(); j < p; j++)
    {
      RowGroup inner = (RowGroup)headGroup.children.get(j);
      
      // Every top-level child is added, including empty nested groups skipped by the check above.
      planNode.addNode(parentName, hierarchicalName, inner.name, inner, 0);
    }

    return planNode;
  }
}
