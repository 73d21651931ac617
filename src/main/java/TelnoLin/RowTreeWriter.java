/*
 * Flattens a tree of PlanNode values into rows on a PageOfRows. build first gives each child a
 * parent link, a dotted base column name and, for wrappers, a running index. With no repeated
 * group (a list that is not simple-nested), it writes one row. Otherwise emitRows finds the
 * innermost repeated group, and fillRows writes one row per element, climbing through parent links
 * to add ancestor values and _id columns. Each written row merges the stack of partial maps in
 * rows.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

class RowTreeWriter {
	  
	  private final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	  /**
	   * Next index per base column name, shared across the whole tree: wrappers in the first
	   * orders element's items get 1,2 and those in the second get 3,4.
	   */
	  private final HashMap<String, Integer> keyCounters = new HashMap<String, Integer>();
	  /**
	   * Partial rows keyed by lowercased key column and value, so repeated visits of one key fill
	   * the same map.
	   */
	  private final HashMap<String, HashMap<String, Object>> rowCache = new HashMap<String, HashMap<String, Object>>();
	  private final ActionContext session;  
	  private final int maxDepth;
	  private final boolean inlineNodes;
	  private final ServerOptions interruptCheck;
	  private final ValueFormatter	converter;
	  
	  /**
	   * Set when a single node has more than one repeated-group child; pendingKeys counts repeated
	   * groups in the whole tree.
	   */
	  private boolean ambiguous;  
	  private int pendingKeys;
	  private final PageBuffer	context;
	  private PageOfRows rowWriter;
	  private final int rootId;


	  public RowTreeWriter(ActionContext session, PageBuffer ctx, PageOfRows rowWriter, int rowId, int maxDepth, boolean inlineNodes, ServerOptions interruptCheck, ValueFormatter converter) {    
		  this.session = session;
		  this.context = ctx;
		  this.rowWriter = rowWriter;
		  this.rootId = rowId;
		  this.maxDepth = maxDepth;
		  this.inlineNodes = inlineNodes;
		  this.interruptCheck = interruptCheck;
		  this.converter = converter;
	  }

	  public void build(PlanNode root) throws ActionException {
	    assignColumnNames("", root, "");

	    // Without repeated groups, the whole tree fits one row: the root id plus every collected
	    // value.
	    if (!ambiguous && pendingKeys == 0) {
	      HashMap<String, Object> row = new HashMap<String, Object>();
	      putRootId(row);
	      collectValues(root, row, "");
	      rows.add(row);
	      flushRows();
	      // rows is a stack shared with fillRows, so the pushed row is popped right after the
	      // flush.
	      rows.remove(rows.size() - 1);
	    } else {
	      emitRows(root);
	    }
	  }

	  private void assignColumnNames(String baseColumnName, PlanNode node, String nodeColumnName) {
	    int keyChildrenCount = 0;
	    for (int i = 0; i < node.children.size(); i++) {
	      PlanNode child = node.children.get(i);
	      child.properties = new HashMap<String, Object>();
	      child.properties.put("ParentNode", node);

	      // Map and leaf children still get a parent link, but they are neither numbered nor
	      // descended into.
	      if (child.isMap || child.isLeaf) {
	        continue;
	      }

	      String childPath = baseColumnName;

	      // Wrappers keep the parent's path unchanged and only get a numbered KeyColumnValue,
	      // which fillRows later writes as the _id column.
	      if (child.isWrapper) {
	        int index = keyCounters.getOrDefault(baseColumnName, 0) + 1;
	        keyCounters.put(baseColumnName, index);
	        child.properties.put("KeyColumnValue", index);
	      } else {
	        if (isRepeatedGroup(child)) {
	          keyChildrenCount++;
	          pendingKeys++;
	        }
	        childPath = joinPath(baseColumnName, child.name);
			}
			
	      String nodeChildPath = joinPath(nodeColumnName, child.name);
	      child.properties.put("BaseColumnName", childPath);
	      assignColumnNames(childPath, child, nodeChildPath);
	    }

	    if (keyChildrenCount > 1)
	      ambiguous = true;
	  }

	  private void emitRows(PlanNode node)
	      throws ActionException {
	    // Searches from the last child, and the return below means only the last child containing
	    // a repeated group is followed.
	    for (int i = node.children.size() - 1; i >= 0; i--) {
	      PlanNode child = node.children.get(i);
	      if (!hasKeyDescendant(child))
	        continue;

	      if (child.isList) {
	        // A list with no deeper repeated group is the innermost one, where rows are produced;
	        // otherwise descend through its elements.
	        if (!hasRepeatedChild(child)) {
	          fillRows(child, null, new HashSet<PlanNode>());
	        } else {
				for (int j = 0; j < child.children.size(); j++) {
					PlanNode grandchild = child.children.get(j);
					emitRows(grandchild);
				}
	        }
	      } else {
	        emitRows(child);
	      }
	      return;
	    }
	  }

	  private void fillRows(PlanNode node, HashMap<String, Object> row, HashSet<PlanNode> processed)
			throws ActionException {
		// An innermost group starts one row per element and climbs to its parent to add ancestor
		// values. An outer group sets its own _id on the current row and descends into each
		// element.
		if (isRepeatedGroup(node)) {
			boolean isLeaf = !hasRepeatedChild(node);
			String base = baseColumnOf(node);
			String keyColumn = base + ":_id";

			for (int i = 0; i < node.children.size(); i++) {
				PlanNode child = node.children.get(i);
				int rowIndex = ((Integer) child.properties.get("KeyColumnValue")).intValue();
				if (isLeaf) {
					// rowFor returns the cached map for a key such as orders.items:_id->2, so a
					// revisited element refills the same row.
					row = rowFor(keyColumn, rowIndex);
					row.put(keyColumn, StringUtils.toValue(rowIndex));
					collectValues(child, row, base);
					rows.add(row);
					processed.add(node);
					// processed stops the climb from descending back into this group; the mark and
					// the row stack are both undone after the call returns.
					fillRows(parentOf(node), row, processed);
					processed.remove(node);
					rows.remove(rows.size() - 1);
				} else {
					processed.add(node);
					row.put(keyColumn, StringUtils.toValue(rowIndex));
					fillRows(child, row, processed);
					processed.remove(node);
				}
			}
			return;
		}

		String base = baseColumnOf(node);
		collectValues(node, row, base);
		if (node.properties != null && node.isWrapper) {
			row.put(base + ":_id", StringUtils.toValue(((Integer) node.properties.get("KeyColumnValue")).intValue()));
		}

		// An unvisited child containing a repeated group is followed before any climb, the first
		// found from the end, and the method then returns.
		for (int i = node.children.size() - 1; i >= 0; i--) {
			PlanNode child = node.children.get(i);
			if (!processed.contains(child))
				if (hasKeyDescendant(child)) {
					fillRows(child, row, processed);
					return;
				}
		}

		// A node without properties is the root: add the root row, flush the whole stack as one
		// output row, then pop it.
		if (node.properties == null) {
			row = rowFor("parquet:_id", rootId);
			putRootId(row);
			collectValues(node, row, "");
			rows.add(row);
			flushRows();
			rows.remove(rows.size() - 1);
			return;
		}

		PlanNode parent = parentOf(node);
		processed.add(node);
		// Climbing from a wrapper skips its list parent and marks it processed, so that list is
		// not expanded again.
		if (node.isWrapper) {
			processed.add(parent);
			fillRows(parentOf(parent), row, processed);
			processed.remove(parent);
		} else {
			fillRows(parent, row, processed);
		}
		processed.remove(node);
	}

	  private void flushRows()
	      throws ActionException {
	    // The page is pushed and replaced before the row starts, so getWriter may return a
	    // different writer afterwards.
	    if (rowWriter.isFull()) {
    		// Should rotate writer, so push current and fetch new one.
	      JsonPageWriter.pushPage(session, context, rowWriter);
	      rowWriter = JsonPageWriter.fetchPage(session, context);
	    }
	    rowWriter.startRow();

	    interruptCheck.reset();

	    // Every map on the stack feeds one output row, with columns set in stack order from the
	    // leaf row to the root row.
	    for (int i = 0; i < rows.size(); i++) {
    		HashMap<String, Object> row = rows.get(i);
    		// write it as a table row
	      Enumeration<String> columns = StringUtils.keys(row);
	      while (columns.hasMoreElements()) {
	        String columnName = columns.nextElement();
	        rowWriter.set(columnName, row.get(columnName));
	      }
	    }

	    // The limit is checked only after every column of this row has been set.
	    if (interruptCheck.isExceeded())
	      throw JsonPageWriter.newLimitError();
	  }

	  private void collectValues(PlanNode node, HashMap<String, Object> row, String columnName)
			throws ActionException {
		if (node.isLeaf) {
			putLeaf(row, columnName, node);
			return;
		}

		// Repeated groups store nothing here; simple-nested lists are stored as JSON, plus
		// per-element columns when maxDepth is positive.
		if (node.isList) {
			if (isSimpleNested(node)) {
				putValue(row, columnName, node);
				if (maxDepth > 0)
					putIndexed(row, columnName, node);
			}
			return;
		}

		for (int i = 0; i < node.children.size(); i++) {
			PlanNode child = node.children.get(i);
			if (isRepeatedGroup(child))
				continue;

			String childColumn = joinPath(columnName, child.name);
			// Maps, and every nested object when inlineNodes is off, become one JSON column;
			// otherwise recursion yields dotted columns such as a.b.c.
			if (child.isMap || (!inlineNodes && !child.isLeaf && !child.isList))
				putValue(row, childColumn, child);
			else
				collectValues(child, row, childColumn);
		}
	}

	  private void putLeaf(HashMap<String, Object> row, String columnName, PlanNode node) throws ActionException {
	    row.put(columnName, node.value);
	  }

	  private void putIndexed(HashMap<String, Object> row, String columnName, PlanNode node)
			throws ActionException {
		// Only the first maxDepth children get columns, so with maxDepth 2 and three elements, two
		// are written. An element holding one leaf is stored as that leaf's JSON, and any other
		// element as its own value.
		if (maxDepth > 0)
			for (int i = 0; i < node.children.size() && i < maxDepth; i++) {
				PlanNode child = node.children.get(i);
				String childColumn = joinPath(columnName, child.name);
				if (child.children.size() == 1 && child.children.get(0).isLeaf)
					putValue(row, childColumn, child.children.get(0));
				else
					putLeaf(row, childColumn, child);
			}
		// Rewrites the whole list as JSON under columnName, the same value collectValues already
		// put there.
		putValue(row, columnName, node);
	}

	  private void putValue(HashMap<String, Object> row, String columnName, PlanNode node) throws ActionException {
		row.put(columnName, JsonPageWriter.toJson(node, converter));
	}

	  private void putRootId(HashMap<String, Object> row) throws ActionException {
	    row.put("parquet:_id", StringUtils.toValue(rootId));
	  }

	  private HashMap<String, Object> rowFor(String keyColumn, int keyValue) {
	    // Lowercasing makes keys that differ only in case share one row.
	    String key = (keyColumn + "->" + keyValue).toLowerCase();
	    HashMap<String, Object> row = rowCache.get(key);
	    if (row == null) {
	      row = new HashMap<String, Object>();
	      rowCache.put(key, row);
	    }
	    return row;
	  }

	  private static String baseColumnOf(PlanNode node) {
	    return node.properties == null ? "" : (String) node.properties.get("BaseColumnName");
	  }

	  private static String joinPath(String base, String key) {
	    if (StringUtils.isEmpty(base))
	      return key;
	    return base + "." + key;
	  }

	  private static boolean hasKeyDescendant(PlanNode node) {
	    if (isRepeatedGroup(node)) {
	      return true;
	    }

	    for (int i = 0; i < node.children.size(); i++) {
	      if (hasKeyDescendant(node.children.get(i))) {
	        return true;
	      }
	    }

	    return false;
	  }

	  private static boolean hasRepeatedChild(PlanNode node) {
	    for (int i = 0; i < node.children.size(); i++) {
	      // Checks whole subtrees, not only direct children, and ignores whether node itself is a
	      // repeated group.
	      if (hasKeyDescendant(node.children.get(i)) == true)
	        return true;
	    }
		return false;
	  }

	  private static boolean isRepeatedGroup(PlanNode node) {
	    // Empty lists count as repeated groups, since isSimpleNested needs at least one child.
	    return node.isList && !isSimpleNested(node);
	  }

	  /**
	   * Only the first child is inspected; the others are not checked.
	   */
	  private static boolean isSimpleNested(PlanNode node) {
		// the first child has no children, or it wraps a single scalar
		return !node.children.isEmpty()
				&& (node.children.get(0).children.isEmpty() || (node.children.get(0).children.size() == 1 && node.children.get(0).children.get(0).isLeaf == true));
	  }

	  private static PlanNode parentOf(PlanNode node) {
		// Returns null for the root, which assignColumnNames never gives properties.
		return node == null || node.properties == null ? null : (PlanNode) node.properties.get("ParentNode");
	  }

	  protected PageOfRows getWriter() {
		  return rowWriter;
	  }
	} // RowTreeWriter.class
