/*
 * Adapts query generation to SQL Server. It maps boolean types to integers, quotes identifiers in
 * brackets, range-checks timestamps for type codes 91 and 93, builds MERGE statements and renders
 * queries. For SELECT statements, translateQuery first applies the PredictTrue option and then
 * runs the inner tree rewriter. The rewriter swaps CHARINDEX arguments, turns SEARCH comparisons
 * into CONTAINS, and replaces boolean literals through this dialect's mapSqlType and convertValue.
 * buildQuery then renders the tree, emulating paging with ROW_NUMBER() when both a limit and an
 * offset are set.
 */
package TelnoLin;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

class SqlServerDialect extends BaseDialect {
  /**
   * Inner rewriter holding the dialect passed in and calling its type mapping and value
   * conversion; translateQuery creates a fresh one for each statement.
   */
  class SqlServerTreeRewriter extends AbstractTreeRewriter {
    private BaseDialect dialect;
    
    public SqlServerTreeRewriter(BaseDialect dialect) {
      this.dialect = dialect;
    }
    
    // SQL Server's CHARINDEX takes its first two arguments in the opposite order
    @Override
    protected ExpressionNode rewriteFunction(ExpressionNode node) throws Exception {
      if (node instanceof FunctionNode) {
        // A new node with the original name and flag is returned; functions other than CHARINDEX
        // are returned as given.
        FunctionNode function = (FunctionNode)node;
        if (StringUtils.equalsIgnoreCase(function.getName(), "charindex")) {
          NodeList<AbstractQueryNode> args = function.getArgs();
          AbstractQueryNode left = args.get(0);
          AbstractQueryNode right = args.get(1);
          args.set(0, right);
          args.set(1, left);
          return new FunctionNode(function.getName(), function.getFlag(), args);
        } 
      } 
      return node;
    }
    
    @Override
    protected LogicalNode rewriteLogical(LogicalNode node) throws Exception {
      LogicalNode rewrite = null;
      // Only comparisons are tried here; if rewriteComparison returns the same node, the base
      // rewriter handles it as usual.
      if (node instanceof ComparisonNode)
        rewrite = rewriteComparison((ComparisonNode)node); 
      if (rewrite != null && rewrite != node)
        return rewrite; 
      return super.rewriteLogical(node);
    }
    
    @Override
    protected AbstractQueryNode rewriteValue(AbstractQueryNode node) throws Exception {
      if (node instanceof LiteralNode) {
        LiteralNode literal = (LiteralNode)node;
        // Only resolved, non-null literals of SQL type 16 whose mapped code equals the integer
        // code are replaced. The replacement is a literal of the mapped type holding the value
        // from convertValue.
        if (literal.isResolved() && !literal.isNull()) {
          Object value = null;
          ValueData oldValue = literal.getValue();
          int newTypeCode = this.dialect.mapSqlType(QueryUtils.toTypeCode(oldValue.getSqlType()));
          int integerTypeCode = QueryUtils.toTypeCode(4);
          if (newTypeCode == integerTypeCode && oldValue.getSqlType() == 16) {
            Boolean booleanValue = oldValue.asBoolean(false);
            value = this.dialect.convertValue(booleanValue, QueryUtils.toTypeCode(oldValue.getSqlType()));
            ValueData newValue = new ValueData(newTypeCode, value, null);
            return new LiteralNode(newValue);
          } 
        } 
      } 
      return super.rewriteValue(node);
    }
    
    // SEARCH(...) becomes SQL Server's CONTAINS(...)
    private FunctionNode rewriteSearch(FunctionNode node) {
      if (StringUtils.equalsIgnoreCase(node.getName(), "search")) {
        // The flagged and unflagged forms use different constructors; both keep the tail and pass
        // the arguments through wrapArgs.
        if (node.hasFlag())
          return new FunctionNode("CONTAINS", node.getFlag(), 
              
              wrapArgs(node.getArgs()), node
              .getTail()); 
        return new FunctionNode("CONTAINS", 
            wrapArgs(node.getArgs()), node
            .getTail());
      } 
      // Null tells rewriteComparison that the function was not SEARCH.
      return null;
    }
    
    // Groups all but the last argument into a single concatenated argument
    private NodeList<AbstractQueryNode> wrapArgs(NodeList<AbstractQueryNode> args) {
      // Null, or up to two arguments, pass through unchanged; e.g. (a, b, c) becomes (ConcatNode
      // of a and b, c).
      if (args == null || args.size() <= 2)
        return args; 
      int count = args.size();
      AbstractQueryNode[] nodes = new AbstractQueryNode[count - 1];
      for (int i = 0; i < count - 1; i++)
        nodes[i] = args.get(i); 
      NodeList<AbstractQueryNode> newargs = new NodeList();
      newargs.add(new ConcatNode(nodes));
      newargs.add(args.get(count - 1));
      return newargs;
    }
    
    private LogicalNode rewriteComparison(ComparisonNode node) throws Exception {
      ComparisonNode result = null;
      boolean rewrite = false;
      boolean leftChanged = false;
      boolean rightChanged = false;
      boolean negate = false;
      AbstractQueryNode left = node.getLeft();
      AbstractQueryNode right = node.getRight();
      String comparator = node.getOperatorName();
      // The operand variable becomes null when the function is not SEARCH. The instanceof checks
      // and the changed flags keep that null out of the rebuilt node.
      if (left instanceof FunctionNode) {
        left = rewriteSearch((FunctionNode)left);
        if (left != null) {
          rewrite = true;
          leftChanged = true;
          if (right instanceof LiteralNode) {
            ValueData rightValue = right.getValue();
            // A boolean literal on the other side turns the operator into "PREDICT TRUE", negated
            // when the literal is false; e.g. SEARCH(c, 'x') = FALSE gives NOT over a CONTAINS
            // comparison.
            if (rightValue.getValueType() == ValueType.BOOLEAN) {
              comparator = "PREDICT TRUE";
              negate = !rightValue.asBoolean(false).booleanValue();
            } 
          } 
        } 
      } 
      if (right instanceof FunctionNode) {
        right = rewriteSearch((FunctionNode)right);
        if (right != null) {
          rewrite = true;
          rightChanged = true;
          if (left instanceof LiteralNode) {
            ValueData leftValue = left.getValue();
            if (leftValue.getValueType() == ValueType.BOOLEAN) {
              comparator = "PREDICT TRUE";
              negate = !leftValue.asBoolean(false).booleanValue();
            } 
          } 
        } 
      } 
      if (rewrite)
        if (leftChanged && rightChanged) {
          result = new ComparisonNode(right, node.getComparator(), comparator, left, node.getEscape());
        } else if (leftChanged) {
          result = new ComparisonNode(node.getRight(), node.getComparator(), comparator, left, node.getEscape());
        } else if (rightChanged) {
          result = new ComparisonNode(right, node.getComparator(), comparator, node.getLeft(), node.getEscape());
        }  
      if (negate && result != null)
        return new NotNode(result); 
      if (negate)
        return new NotNode(node); 
      if (result != null)
        return result; 
      return node;
    }
  }
  
  /**
   * Static, so every instance, including those from newInstance, shares one mapping object.
   */
  private static final TypeMapping typeMapping = new SqlServerTypeMapping();

  public SqlServerDialect() {}

  @Override
  public TypeMapping getTypeMapping() {
    return typeMapping;
  }
  
  @Override
  public String driverClassName() {
    return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  }
  
  @Override
  public boolean supportsRowNumber() {
    return false;
  }
  
  @Override
  public boolean supportsMerge() {
    return true;
  }
  
  @Override
  public boolean supportsSequences() {
    return false;
  }
  
  @Override
  public String identifierQuotePattern() {
    return "[%s]";
  }
  
  @Override
  public BaseDialect newInstance() {
    return new SqlServerDialect();
  }
  
  // BOOLEAN values are stored as INTEGER
  @Override
  public int mapSqlType(int sqlType) {
    switch (sqlType) {
      case 16:
        return 4;
    } 
    return sqlType;
  }

  // Range accepted by SQL Server's DATETIME type
  public static Timestamp maxDate;
  public static Timestamp minDate;
  static {
    try {
      // SimpleDateFormat parses in the JVM's default time zone, so both bounds are instants in
      // local time.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      String strDate_max = "9999/12/31 23:59:59";
      String strDate_min = "1753/1/1 00:00:00";
      maxDate = new Timestamp(sdf.parse(strDate_max).getTime());
      minDate = new Timestamp(sdf.parse(strDate_min).getTime());
    } catch (Exception exception) {}
  }

  @Override
  public Object convertValue(Object value, int typeCode) throws SQLException {
    // Values of other type codes, and values of other classes, are returned unchanged.
    Object converted = value;
    switch (typeCode) {
      case 16:
        if (value instanceof Boolean) {
          Boolean bValue = (Boolean)value;
          converted = bValue.booleanValue() ? 1 : 0;
        } 
        break;
      case 91:
      case 93:
        if (value instanceof java.sql.Timestamp) {
          java.sql.Timestamp timestampValue = (java.sql.Timestamp)value;
          // after and before are strict, so the bounds themselves are accepted. E.g. a timestamp
          // in 1700 is out of range and gives null when lenient dates are on; otherwise it raises
          // a ValueRangeException.
          if (timestampValue.after(maxDate) || timestampValue.before(minDate)) {
            if (isLenientDates())
              return null; 
            throw new ValueRangeException(
                MessageBuilder.format("Value [{0}] does not fall within the expected range,", new Object[] { value
                    .toString() }));
          } 
        } 
        break;
    } 
    return converted;
  }
  
  @Override
  public String translateQuery(Statement statement) throws Exception {
    // Only SELECT roots are rewritten; any other statement is rendered as it is.
    if (statement.getRoot() != null && 
      statement.getRoot() instanceof SelectStatement) {
      OptionSet options = new OptionSet();
      options.putOption(OptionKey.PredictTrue, Boolean.valueOf(true));
      statement.apply(options.build(), null);
      SqlServerTreeRewriter rewriter = new SqlServerTreeRewriter(this);
      rewriter.rewrite(statement);
    } 
    return buildQuery(statement, getContext(), getTypeMapping());
  }
  
  // Paging with both a limit and an offset is emulated through ROW_NUMBER()
  static String buildQuery(Statement statement, QueryContext context, TypeMapping typeMapping) throws Exception {
    SelectNode select = statement.getSelect();
    QueryRenderer renderer = QueryRenderer.create(typeMapping);
    renderer.setContext(context);
    // Without both a positive limit and a positive offset, the tree is rendered directly. The
    // ROW_NUMBER form is built only for that pair and needs an ORDER BY; otherwise error 403 is
    // thrown.
    if (select == null || select.getLimit() <= 0 || select.getOffset() <= 0)
      return renderer.render(statement.getRoot()); 
    if (select.getOrderBy().size() > 0) {
      int offset = select.getOffset();
      int limit = select.getLimit();
      // Registers limit + offset and limit as number literals on the select; e.g. offset 20 and
      // limit 10 add 30 and 10.
      select.addLiteral(new LiteralNode(ValueType.NUMBER, select
            .getLimit() + offset + ""));
      select.addLiteral(new LiteralNode(ValueType.NUMBER, limit + ""));
      String where = "";
      if (!StringUtils.isEmpty(renderer.render(select.getWhereClause())))
        where = " WHERE " + renderer.render(select.getWhereClause()); 
      String order = buildOrderBy(select, context);
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT * FROM (SELECT ROW_NUMBER() OVER (");
      builder.append(order);
      builder.append(") AS RowNum, ");
      builder.append(renderer.renderSelectList(select.getColumns()));
      builder.append(" FROM ");
      // The FROM target is the table name as stored, not passed through the renderer.
      builder.append(select.getFrom().getName());
      builder.append(where);
      builder.append(") AS RowConstrainedResult");
      // The row window is RowNum >= offset + 1 and < limit + offset + 1, so offset 20 with limit
      // 10 keeps rows 21 through 30.
      builder.append(" WHERE RowNum >= ");
      builder.append((offset + 1));
      builder.append(" AND RowNum < ");
      builder.append((limit + offset + 1));
      builder.append(" ORDER BY RowNum");
      return builder.toString();
    } 
    throw SqlErrors.create(403);
  }
  
  private static String buildOrderBy(SelectNode select, QueryContext context) {
    // Builds e.g. "ORDER BY a ASC ,b DESC " from two items, each name quoted by the context, with
    // a trailing space.
    String orderBy = "ORDER BY ";
    for (int i = 0; i < select.getOrderBy().size(); i++) {
      String comma = ",";
      OrderItem item = (OrderItem)select.getOrderBy().get(i);
      String orderRef = context.quoteIdentifier(item.getExpression());
      boolean isAscending = (item.getDirection() == SortDirection.Asc);
      if (i == 0)
        comma = ""; 
      orderBy = orderBy + comma + orderRef + (isAscending ? " ASC " : " DESC ");
    } 
    return orderBy;
  }
  
  @Override
  public String buildMergeSql(String targetName, String sourceName, List<String> columns, int[] keys) throws Exception {
    StringBuilder sqlMergeCmd = new StringBuilder();
    StringBuilder sqlUpdateCmd = new StringBuilder();
    StringBuilder sqlInsertCmdColumn = new StringBuilder();
    StringBuilder sqlInsertCmdValue = new StringBuilder();
    // Column positions listed in keys form the ON condition, the other columns form the UPDATE SET
    // list, and all columns go into the INSERT. E.g. columns (id, name) with keys {0} give ON
    // (A.id=B.id), SET A.name=B.name and INSERT (id,name) VALUES (B.id,B.name), with each name
    // quoted.
    for (int i = 0; i < columns.size(); i++) {
      String column = columns.get(i);
      boolean isKey = false;
      if (sqlInsertCmdColumn.length() > 0)
        sqlInsertCmdColumn.append(","); 
      sqlInsertCmdColumn.append(quoteColumn(column));
      for (int j = 0; j < keys.length; j++) {
        if (keys[j] == i) {
          isKey = true;
          if (sqlMergeCmd.length() > 0)
            sqlMergeCmd.append(" AND "); 
          sqlMergeCmd.append("A.").append(quoteColumn(column)).append("=")
            .append("B.").append(quoteColumn(column));
        } 
      } 
      if (!isKey) {
        if (sqlUpdateCmd.length() > 0)
          sqlUpdateCmd.append(","); 
        sqlUpdateCmd.append("A.").append(quoteColumn(column)).append("=")
          .append("B.").append(quoteColumn(column));
      } 
      if (sqlInsertCmdValue.length() > 0)
        sqlInsertCmdValue.append(","); 
      sqlInsertCmdValue.append("B.").append(quoteColumn(column));
    } 
    StringBuilder query = new StringBuilder();
    // When every column is a key, the WHEN MATCHED clause is left out; with no keys, the ON
    // parentheses are empty.
    query.append("MERGE ").append(targetName)
      .append(" AS A USING ").append(sourceName)
      .append(" AS B ON (").append(sqlMergeCmd
      .toString()).append(")")
      .append((sqlUpdateCmd.length() > 0) ? (" WHEN MATCHED THEN UPDATE SET " + sqlUpdateCmd.toString()) : "")
      .append(" WHEN NOT MATCHED THEN INSERT (")
      .append(sqlInsertCmdColumn.toString())
      .append(") VALUES (")
      .append(sqlInsertCmdValue.toString())
      .append(");");
    return query.toString();
  }
  
  @Override
  public String getServerVersion() throws Exception {
    // A fixed string; no server call is made.
    return "10.0.0";
  }
  
  // A closing bracket inside an identifier is escaped by doubling it
  @Override
  public String quoteIdentifier(String identifier) {
    // E.g. a]b becomes [a]]b], and an empty identifier gives [].
    if (!StringUtils.isEmpty(identifier) && identifier
      .indexOf(']') != -1)
      identifier = StringUtils.replace(identifier, "]", "]]"); 
    return String.format(identifierQuotePattern(), new Object[] { identifier });
  }
}
