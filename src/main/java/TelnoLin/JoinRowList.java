/*
 * Holds the rows of one side of a join and hands back the matches for each row being joined.
 * Without keys the rows sit in this list and every selected row sees all of them in insertion
 * order; with keys they go into a HashJoinTable that groups them by their key cells. The expected
 * order is addRow until it returns false, then selectRow for each joined row followed by nextRow
 * until null. buildJoinFilter renders the indexed key values as an SQL equality or IN predicate,
 * and clear empties both the list and the index.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class JoinRowList extends ArrayList<Row> {
  
  /**
   * The row's own values are the key cells, added through appendCell; the rows sharing that key
   * are kept separately in rows and walked with a cursor.
   */
  class RowBucket extends BaseRow implements Bucket {
    private List<Row> rows = new ArrayList<Row>();
    private int cursor;
    
    public RowBucket(int init) {
      super(init);
    }
    
    @Override
    public int hashCode() {
      return super.hashCode();
    }
    
    @Override
    public void rewind() {
      // Set to -1 so that the first next() call returns the row at index 0.
      cursor = -1;
    }
    
    @Override
    public Row next() {
      cursor++;
      // Past the end it returns null while the cursor keeps growing, so a rewind is needed before
      // walking again.
      return cursor < rows.size() ? rows.get(cursor) : null;
    }
    
    @Override
    public void addRow(Row row){
      rows.add(row);
    }
    
    public void appendCell(Cell cell){
      addValue(cell);
    }
  }

  /**
   * Join index keyed by the key cells, placed by their hash code. Probe keys come from each key's expression
   * evaluated on an indexed row. Master keys come from the first boundary of each key's
   * constraint, evaluated on the row being joined.
   */
  class HashJoinTable extends Hashtable<Integer, Bucket> implements JoinIndex {
    private List<ConstraintOperand> keys;
    private ConstraintMap keyMap;
    private Bucket currentBucket;
    private int rowCount = 0;
    private int[] slaveTypes;
    private int[] slaveScales;
    private int[] masterTypes;
    private int[] masterScales;
    
    public HashJoinTable(ConstraintMap keyMap, ColumnInfo[] masterCols, ColumnInfo[] slaveCols) throws Exception{
      // The keys are copied once so their order stays fixed, letting position i in both key
      // buckets line up with position i of the type and scale arrays.
      List<ConstraintOperand> keys = new ArrayList<ConstraintOperand>();
      for(ConstraintOperand k : keyMap.keySet()){
        keys.add(k);
      }
      this.keys = keys;
      this.keyMap = keyMap;
      initColumns(masterCols, slaveCols);
    }
    
    private void initColumns(ColumnInfo[] masterCols, ColumnInfo[] slaveCols) throws Exception {
      
      // Both key sides are first evaluated on template rows of empty cells, while the type arrays
      // are still null, so no conversion happens and the raw result types and scales can be
      // recorded.
      Row slaveKeys = buildKeyRow(slaveCols);
      Row masterKeys = buildKeyRow(masterCols);
      
      Bucket bucket = buildMasterKeys(slaveKeys);
      Bucket probeBucket = buildProbeKeys(masterKeys);
      
      // A key with no conjunction or no term is skipped on the master side only, so such a key
      // makes the two sizes differ and fails here.
      Preconditions.require(bucket.size() == probeBucket.size());
      
      int count = bucket.size();
      slaveTypes = new int[count];
      slaveScales = new int[count];
      masterTypes = new int[count];
      masterScales = new int[count];
      
      for(int i = 0; i < count; i++){
        Cell cell = bucket.getCell(i);
        masterTypes[i] = cell.getType();
        masterScales[i] = cell.getScale();
        
        cell = probeBucket.getCell(i);
        slaveTypes[i] = cell.getType();
        slaveScales[i] = cell.getScale();
      }
      
    }
    
    private Row buildKeyRow(ColumnInfo[] mCols) {
      Row mRow = new BaseRow(0);
      for(ColumnInfo c : mCols) {
        mRow.addValue(ValueConverter.createCell(c.getIndex(), keyMap.getContext()));
      }
      return mRow;
    }
    
    private Bucket buildMasterKeys(Row probeKeyRow) throws Exception {
      RowBucket mb = new RowBucket(0);
      
      int i = 0;
      for(ConstraintOperand key: keys) {
        ConstraintDisjunction innerMap = keyMap.get(key);
        Iterator<ConstraintConjunction> c = innerMap.iterator();
        if(!c.hasNext()) {
          continue;
        }
        
        ConstraintConjunction dd = c.next();
        Iterator<ConstraintTerm> ss = dd.iterator();
        if(!ss.hasNext()) {
          continue;
        }
        
        ConstraintTerm ll = ss.next();
        ConstraintOperand boundary = ll.getBoundary();
        
        ColumnExpression mastExp = boundary.getExpression();
        Preconditions.require(mastExp != null && (mastExp.isUnbounded() || mastExp.getBound() >= 0), "Incorrect boundaries");
        Cell cell = mastExp.evaluate(probeKeyRow);

        if(slaveTypes != null){
          // Both the master and probe sides are converted to the slave types and scales, so equal
          // values from either side produce equal key cells.
          cell = ValueConverter.convert(cell, slaveTypes[i], slaveScales[i], keyMap.getContext());
          i++;
        }
        mb.appendCell(cell);
      }
      return mb;
    }
    
    private Bucket buildProbeKeys(Row dataRow) throws Exception {
      RowBucket pb = new RowBucket(0);
      int i=0;
      for(ConstraintOperand key: keys) {
        ColumnExpression subExp = key.getExpression();
        // Unlike boundaries, key expressions may not be unbounded; each must have a bound of 0 or
        // more.
        Preconditions.require(subExp != null && subExp.getBound() >= 0, "Incorrect keys");
        Cell cell = key.getExpression().evaluate(dataRow);
        if(masterTypes != null){
          cell = ValueConverter.convert(cell, slaveTypes[i], slaveScales[i], keyMap.getContext());
          i++;
        }
        pb.appendCell(cell);
      }
      return pb;
    }

    @Override
    public void indexRow(Row dataRow) throws Exception {
      Bucket pb = buildProbeKeys(dataRow);
      // The first row's key bucket becomes the bucket that collects every later row with the same
      // key; another key of the same hash code takes the next free slot.
      int hashCode = slotOf(pb);
      Bucket bucket;
      if(!this.containsKey(hashCode)) {
        bucket = pb;
        super.put(hashCode, bucket);
      }
      else {
        bucket = this.get(hashCode);
      }
      bucket.addRow(dataRow);
      rowCount++;
    }
    
    @Override
    public void seekKey(Row row) throws Exception {
      // With an empty index there is nothing to seek, and currentBucket is cleared.
      if(getCount() == 0) {
        currentBucket = null;
        return;
      }
      
      Bucket masterBucket = buildMasterKeys(row);
      
      int hashCode = slotOf(masterBucket);
      if(this.containsKey(hashCode)) {
        currentBucket = this.get(hashCode);
        // Rewinding lets nextMatch start from the bucket's first row on every seek.
        currentBucket.rewind();
      }
      else {
        // With no matching slot, nextMatch returns null straight away.
        currentBucket = null;
      }
    }
    
    /**
     * The slot of the bucket holding the key's cells: from the key's hash code on, the first that
     * is free or holds an equal key.
     */
    private int slotOf(Bucket key) {
      // For example, a key hashing to 42 whose slot holds a different key and whose slot 43 is
      // free lands in 43; seekKey repeats the same walk to find it.
      int slot = key.hashCode();
      while(this.containsKey(slot) && !this.get(slot).equals(key)) {
        slot++;
      }
      return slot;
    }

    @Override
    public Row nextMatch() {
      if(currentBucket == null) {
        return null;
      }
      
      return currentBucket.next();
    }
    
    @Override
    public void reset() {
      for(Iterator<Bucket> it = this.values().iterator(); it.hasNext();) {
        Bucket bucket = it.next();
        bucket.clear();
      }
      clear();
      // The row count is reset along with the table, so getCount and the maxDetails check start
      // again from zero.
      rowCount = 0;
    }
    
    @Override
    public int getCount() {
      return rowCount;
    }
    
    public String buildFilterString(JoinFilterOptions options, Diagnostics diagnostics) throws Exception {
      
      String res = null;

      // size() counts distinct keys, not indexed rows. A negative maxDetails disables this
      // limit; exceeding it returns null.
      if((options.getMaxDetails() >= 0 && size() > options.getMaxDetails())) {
        diagnostics.warn("Detailed joining filter cannot be built since the number of master table's rows [" + size() + "] "
            + "exceeded the value of maxDetails or LIMIT [" + options.getMaxDetails() + "]", LogLevel.WARNING);
        return res;
      }
      
      List<AbstractQueryNode> leftNodes = new ArrayList<AbstractQueryNode>();
      
      int[] types = new int[keys.size()];
      int count = 0;
      
      // for each join table's column, get the potential values for later sub-filter
      for(ConstraintOperand key: keys) {
        ConstraintDisjunction innerMap = keyMap.get(key);

        // NO_TYPE marks a key with no usable boundary (no conjunction, no item, or unbounded). Its
        // values and its IN wrapping are skipped.
        types[count] = NO_TYPE;
        
        // retrieve the *first* conjunction and *first* simple constraint item only
        Iterator<ConstraintConjunction> c = innerMap.iterator();
        if(!c.hasNext()) {
          count++;
          continue;
        }
        
        ConstraintConjunction dd = c.next();
        Iterator<ConstraintTerm> ss = dd.iterator();
        if(!ss.hasNext()) {
          count++;
          continue;
        }
        
        ConstraintTerm ll = ss.next();
        
        // obtain the constraint boundary for JOIN table
        ConstraintOperand boundary = ll.getBoundary();
        
        ColumnExpression ce = boundary.getExpression();
        Preconditions.require(ce != null && (ce.isUnbounded() || ce.getBound() >= 0), "Incorrect boundaries");
        
        // An unbounded boundary keeps NO_TYPE, so it adds no left-hand expression and its values
        // are skipped below.
        if(!ce.isUnbounded()) {
          leftNodes.add(ce.toNode());
          types[count] = masterTypes[count];
        }
        count++;
      }

      AbstractQueryNode[] ans = leftNodes.toArray(new AbstractQueryNode[leftNodes.size()]);
      
      List<List<AbstractQueryNode>> valueNodeList = new ArrayList<List<AbstractQueryNode>>();
      
      for(Bucket bucket: values()) {
        List<AbstractQueryNode> childNode = new ArrayList<AbstractQueryNode>();
        // Only positions of bounded keys yield literals, so each group lines up one to one with
        // the left-hand expressions in ans.
        for(count = 0; count < bucket.size(); count++) {
          if(types[count] == NO_TYPE) {
            continue;
          }

          Cell cell = bucket.getCell(count);
          if(masterTypes != null){
            cell = ValueConverter.convert(cell, masterTypes[count], masterScales[count], keyMap.getContext());
          }
          // Each value is converted to the master type, formatted to text and wrapped as a string
          // literal.
          String str = keyMap.getContext().formatter(false).format(cell.getValue());
          
          Literal literal = new Literal(new TypedValue(LiteralType.STRING, str));
          
          // With a limit set, only values whose key type equals the function key id pass through
          // the options' transform.
          if(options.hasLimit() && (types[count] == ValueConverter.functions.key.id())) {
            literal = options.transform(literal);
          }
          
          childNode.add(literal);
        }
        valueNodeList.add(childNode);
      }
      
      NodeGroup[] nodeGroup = new NodeGroup[valueNodeList.size()];
      
      for(int j = 0; j < valueNodeList.size(); j++) {
        List<AbstractQueryNode> tmp = valueNodeList.get(j);
        AbstractQueryNode[] tmpAns = tmp.toArray(new AbstractQueryNode[tmp.size()]);
        nodeGroup[j] = new NodeGroup(tmpAns);
      }
      
      if(options.hasLimit()) {
        NodeList<AbstractQueryNode> inList = new NodeList<AbstractQueryNode>();
        int i = 0;
        for(int t = 0; t < types.length; t++) {
          if(types[t] == NO_TYPE) {
            continue;
          }
          
          // inList is reused, so it is emptied before each bounded expression is wrapped with the
          // limit.
          inList.clear();
          inList.add(ans[i]);
          ans[i] = new InListNode(options.getLimit(), inList);
          i++;
        }
      }
      
      Predicate p;
      
      // One bounded key and one distinct key give "expr = value"; otherwise, for example two keys
      // with three distinct keys, the result is "(a, b) IN ((v1, w1), (v2, w2), (v3, w3))".
      if(ans.length == 1 && nodeGroup.length == 1) {
        p = new Predicate(ans[0], ComparisonOperator.EQUAL, nodeGroup[0]);
      }
      else {
        NodeGroup subGroup = new NodeGroup(nodeGroup);
        NodeGroup left = new NodeGroup(ans);
        p = new Predicate(left, ComparisonOperator.IN, subGroup);
      }
      
      res = "(" + SqlWriter.dialect().render(p) + ")";
      
      return res;
    }
    
  }
  
  /**
   * No type: java.sql.Types codes below 0 (BIGINT ...) are types too.
   */
  private static final int NO_TYPE = Integer.MIN_VALUE;

  /**
   * Read position in plain-list mode; selectRow sets it back to 0 so each joined row sees every
   * stored row.
   */
  private int position = 0;

  /**
   * Starts at 1, and setMaxRows ignores values of 0 or less, so the limit is always positive.
   */
  private int maxRows = 1;
  private JoinIndex joinIndex = null;
  
  public JoinRowList(ConstraintMap keyMap, ColumnInfo[] masterCols, ColumnInfo[] slaveCols) throws Exception {
    // A null or empty key map leaves joinIndex null, which puts every method into plain-list mode.
    if(keyMap != null && keyMap.size() > 0) {
      joinIndex = new HashJoinTable(keyMap, masterCols, slaveCols);
    }
  }

  public String buildJoinFilter(int maxDetails, String alias, PropertySource connection, Diagnostics diagnostics) throws Exception{
    return joinIndex != null ? ((HashJoinTable)joinIndex).buildFilterString(new JoinFilterOptions(maxDetails, alias, connection), diagnostics) : null;
  }
  
  public void selectRow(Row row) throws Exception {
    if(joinIndex != null) {
      joinIndex.seekKey(row);
    }
    position = 0;
  }

  public Row nextRow()  {
    if(joinIndex != null) {
      return joinIndex.nextMatch();
    } else {
      if(position + 1 > this.size()){
        return null;
      }
      
      return get(position++);
    }
  }

  /**
   * Returns whether more rows may be added; with the default limit of 1 the first add already
   * returns false. In hashed mode rows go only into the index, so this list's own size stays 0 and
   * getRowCount must be used.
   */
  public boolean addRow(Row row) throws Exception {    
    if(row == null) {
      return false;
    }

    if(joinIndex != null) {
      joinIndex.indexRow(row);
      return joinIndex.getCount() < maxRows;
    }
    
    add(row);
    return size() < maxRows;
  }
  
  public void setMaxRows(int max) {
    if(max > 0) {
      maxRows = max;
    }
  }
  
  public int getRowCount() {
    return joinIndex != null ? joinIndex.getCount() : this.size();
  }
  
  @Override
  public void clear() {
    // reset the hash join table if present
    if(joinIndex != null) {
      joinIndex.reset();
    }
    
    super.clear();
  }
}
