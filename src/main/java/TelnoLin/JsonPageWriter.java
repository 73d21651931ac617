/*
 * Turns one record, read column by column from value cursors that carry definition and repetition
 * levels, into a PlanNode tree, then prints that tree as JSON text. convertRecord drives writeNode
 * once per cursor entry; writeNode walks the entry's schema path, and openNode, matchPath and
 * unwrapRepeated decide whether the entry starts a new list element or joins the last one. Rows
 * move in pages shared through the context: fetchPage drains the PageBuffer into the scope
 * variable "PageOfRows", and pushPage removes that variable, refills the buffer and commits.
 * addSchemaChildren separately rebuilds a RowGroup tree from the flat schema list.
 */
package TelnoLin;

import java.util.ArrayList;

public abstract class JsonPageWriter implements RowWriter
{
	protected ActionContext context;
	protected final int level;
	protected final boolean nullable;
	protected PageBuffer pageBuffer;
	protected PageOfRows pageOfRows;
	protected final ValueFormatter valueFormatter;
	protected final ServerOptions options;


	public JsonPageWriter(int level, boolean nullable) throws ActionException
	{
		super();
		this.level = level;
		this.nullable = nullable;
		// With this constructor, context, pageBuffer, pageOfRows, options and valueFormatter all
		// stay null.
		this.options = null;
		this.valueFormatter = null;
	}


	public JsonPageWriter(ActionContext context, int level, boolean nullable, ServerOptions options) throws ActionException
	{
		super();
		this.context = context;
		// pageOfRows is whatever page an earlier fetchPage left in scope, and may be null; the
		// formatter is the connection's session.
		this.pageBuffer = (PageBuffer)context.get("QueryPageBuffer");
		this.pageOfRows = (PageOfRows)QueryUtils.get(QueryUtils.scopeOf(context), "PageOfRows");
		Connection conn = (Connection)context.get("connection");
		this.valueFormatter = conn.getSession();
		this.level = level;
		this.nullable = nullable;
		this.options = options;
	}


	public static void flushPage(ActionContext context) throws ActionException
	{
		PageOfRows page = (PageOfRows)QueryUtils.get(QueryUtils.scopeOf(context), "PageOfRows");
		// Pushes only a page that has rows, so an empty or absent page leaves the buffer and the
		// "RowsPushed" count untouched.
		if (page != null && page.size() > 0)
		{
			pushPage(context, (PageBuffer)context.get("QueryPageBuffer"), page);
		}
	}


	protected static PageOfRows fetchPage(ActionContext context, PageBuffer pageBuffer) throws ActionException
	{
		PageOfRows pageOfRows = pageBuffer.drain();
		QueryUtils.setVariable(QueryUtils.scopeOf(context), "PageOfRows", pageOfRows);
		return(pageOfRows);
	}


	protected static void pushPage(ActionContext context, PageBuffer pageBuffer, PageOfRows pageOfRows) throws ActionException
	{
		// The scope variable is removed before the buffer is filled, so a later flushPage cannot
		// push the same page twice.
		QueryUtils.removeVariable(QueryUtils.scopeOf(context), "PageOfRows");
		pageBuffer.fill(pageOfRows);
		context.set("RowsPushed", StringUtils.intToString(pageOfRows.size()));
		context.commit();
	}


	protected PlanNode convertRecord(Arguments.Argument args) throws ActionException
	{
		try
		{
			// The loop ends when the chosen child argument is null.
			PlanNode root = new PlanNode();
			Arguments.Argument arg = args;
			while (arg != null)
			{
				ValueCursor cursor = arg.cursor;
				int level = cursor.getDefinitionLevel();
				Object value = null;
				// Below minLevel the entry is null or absent at some depth, so value stays null,
				// but the level is still passed on so writeNode can stop at the right depth.
				if (level >= arg.minLevel)
					value = cursor.getValue();
				// The repetition level must be read before advance(), because the next argument is
				// chosen from the entry after it.
				int valueRepetitionLevel = cursor.getRepetitionLevel();
				cursor.advance();
				writeNode(root, arg.node.getPath(), 1, 0, valueRepetitionLevel, value, level);
				// A non-repeated argument always follows child 0; a repeated one picks its
				// successor by the repetition level of the next entry.
				arg = arg.children[(arg.repeatLevel == 0 ? 0 : cursor.getRepetitionLevel())];
			}
			return(root);
		}
		catch (Exception e)
		{
			throw ExceptionWrapper.wrap(e);
		}
	}


	protected void writeNode(PlanNode target, ArrayList<SchemaNode> path, int i, int repetitionLevels, int valueRepetitionLevel, Object value, int valueLevel)
	{
		SchemaNode node = path.get(i);
		// Recursion descends past a node only while the entry's definition level reaches depth i,
		// or when the node is a primitive leaf.
		if (node.getElement().getType() instanceof PrimitiveTypes.Leaf || i <= valueLevel)
		{
			boolean listItem = isListItemAt(path, i);
			boolean listNode = (isListNode(node) || listItem);
			if (listNode)
			{
				// A list spans two extra path entries (repeated group and element), so i skips
				// them and one more repetition level is counted.
				++repetitionLevels;
				++i;
				++i;
			}
			// A list whose value stops above its repeated level holds no element: it stays empty.
			if (listNode && valueLevel < path.get(i - 1).getElement().definitionLevel)
			{
				if (findChild(node, target.children) == null)
				{
					PlanNode list = openNode(node, false, false, null, target.children);
					list.isList = true;
					list.isListItem = listItem;
				}
				return;
			}
			boolean mapNode = node.getElement() instanceof NestedType && node.getElement().getLogicalKind() == LogicalTypeKind.MAP;
			ArrayList<PlanNode> nodes = target.children;
			PlanNode child = findChild(node, nodes);
			// Keys and values arrive as separate entries: a "key" entry appends a new leaf named
			// by the formatted key, and the later "value" entry fills the last leaf added, so each
			// key must be written before its value.
			if (mapNode)
			{
				if (child == null)
					child = openNode(node, listNode, listItem, null, nodes);
				child.isMap = true;
				String name = path.get(i + 2).getName();
				if (name.equals("key"))
				{
					PlanNode keyNode = new PlanNode();
					keyNode.isLeaf = true;
					keyNode.name = formatValue(valueFormatter, value);
					child.children.add(keyNode);
				}
				else if (name.equals("value"))
				{
					child.children.get(child.children.size() - 1).value = value;
				}
				i += 2;
			}
			else
			{
				// Repetition level 0 begins a new record, so the value joins the node already
				// present, entering its last element, or creates the node if it is missing.
				if (valueRepetitionLevel == 0)
				{	// Null array
					if (child == null)
						// Include empty array
						child = openNode(node, listNode, listItem, null, nodes);
					else
					{
						// Unwrap array
						child = unwrapRepeated(child);
					}
				}
				else if (child == null || (listNode && valueRepetitionLevel > 0 && repetitionLevels >= valueRepetitionLevel))
				{
					// If the path below already exists in the last element, this column has
					// already filled that element and a new one is opened; otherwise the value
					// belongs to the element another column started.
					if (child == null || listItem || matchPath(child, path, i + 1))
						child = openNode(node, listNode, listItem, child, nodes);
					else
					{
						// Unwrap array
						child = unwrapRepeated(child);
					}
				}
				else
				{	// Unwrap array
					child = unwrapRepeated(child);
				}
				if (i >= path.size() - 1)
				{	// Last node
					child.isLeaf = true;
					child.value = value;
				}
			}
			if (i + 1 < path.size())
				writeNode(child, path, i + 1, repetitionLevels, valueRepetitionLevel, value, valueLevel);
		}
	}


	private boolean isListItemAt(ArrayList<SchemaNode> path, int i)
	{
		// Detects a list nested directly in a list: a non-list group named "list" at i-2 followed
		// by a list-typed "item" at i-1; positions 0 and 1 are never checked.
		if (i - 2 <= 1)
			return(false);
		SchemaNode list = path.get(i - 2);
		SchemaNode listItem = path.get(i - 1);
		return(list.getName().equals("list") && !isListNode(list) &&
			listItem.getName().equals("item") && isListNode(listItem));
	}


	private boolean isListNode(SchemaNode node)
	{
		return(node.getElement() instanceof NestedType && node.getElement().getLogicalKind() == LogicalTypeKind.LIST);
	}


	private PlanNode findChild(SchemaNode child, ArrayList<PlanNode> children)
	{
		for (int i = 0; i < children.size(); i++)
		{
			// First name match wins, so sibling nodes with equal names are indistinguishable.
			if (children.get(i).name.equals(child.getName()))
				return(children.get(i));
		}
		return(null);
	}


	private PlanNode unwrapRepeated(PlanNode child)
	{
		// For a list, returns its last element wrapper, where the following values are written.
		if (child.isList)
			child = child.children.get(child.children.size() - 1);
		return(child);
	}


	private boolean matchPath(PlanNode node, ArrayList<SchemaNode> path, int i)
	{
		// Follows existing nodes by name along the rest of the path, entering the last element of
		// each list; it succeeds only when the whole path is consumed.
		if (node != null && i < path.size())
		{
			SchemaNode child = path.get(i);
			boolean listNode = isListNode(child) || isListItemAt(path, i);
			if (listNode)
				i += 2;
			String name = child.getName();
			if (node.isList && i < path.size())
			{
				PlanNode childNode = node.children.get(node.children.size() - 1);
				for (int j = 0; j < childNode.children.size(); j++)
				{
					PlanNode n = childNode.children.get(j);
					if (n.name.equals(name))
						return(matchPath(n, path, i + 1));
				}
			}
			else
			{
				for (int j = 0; j < node.children.size(); j++)
				{
					PlanNode n = node.children.get(j);
					if (n.name.equals(name))
						return(matchPath(n, path, i + 1));
				}
			}
		}
		return(i == path.size());
	}


	private PlanNode openNode(SchemaNode node, boolean listNode, boolean listItem, PlanNode target, ArrayList<PlanNode> nodes)
	{
		PlanNode child = new PlanNode();
		child.name = node.getName();
		if (listNode)
		{
			child.isListItem = listItem;
			child.isList = true;
			// The new element's index is the current element count of the existing list, or 0 for
			// a freshly created list; for example, a list holding 2 elements gets a wrapper with
			// index 2.
			int index = (target != null ? target.children.size() : 0);
			child.index = index;
			PlanNode wrapper = new PlanNode();
			wrapper.isWrapper = true;
			wrapper.name = StringUtils.indexToName(index);
			wrapper.index = index;

			if (target != null)
				target.children.add(wrapper);
			else
			{
				nodes.add(child);
				child.children.add(wrapper);
			}
			// The wrapper is returned rather than the list, so callers write fields into the
			// element.
			child = wrapper;
		}
		else
			nodes.add(child);
		return(child);
	}


	protected int addSchemaChildren(RowGroup parent, FileMetaData fileMetaData, int i, int end)
	{
		// The schema is a flat pre-order list in which each group gives its numChildren; the
		// method returns the index just past the consumed range.
		while (i < end && i < fileMetaData.schema.size())
		{
			SchemaElement elt = fileMetaData.schema.get(i);
			if (elt.numChildren > 0)
			{
				RowGroup child = new RowGroup();
				child.element = elt;
				child.name = elt.name;
				child.isListItem = isRepeatedListElement(fileMetaData.schema, i, elt);
				child.isList = ParquetUtils.isListField(elt);
				child.isMap = ParquetUtils.isMapField(elt);
				parent.children.add(child);
				// end counts direct sibling slots, so it is shifted by the descendants a subtree
				// consumed. For example, with i=1 and end=5, a group at 1 with 2 leaf children
				// leaves 3 siblings; the recursion returns 4, so end becomes 7.
				int numUnprocessed = end - (i + 1);
				i = addSchemaChildren(child, fileMetaData, i + 1, i + 1 + elt.numChildren);
				end = i + numUnprocessed;
			}
			else
			{
				RowGroup child = new RowGroup();
				child.element = elt;
				child.name = elt.name;
				child.isLeaf = true;
				parent.children.add(child);
				++i;
			}
		}
		return(i);
	}


	private boolean isRepeatedListElement(ArrayList<SchemaElement> schema, int i, SchemaElement elt)
	{
		// Matches a repeated single-child "list" whose parent is a list-typed single-child "item"
		// inside another repeated single-child "list".
		if (elt.name.equals("list") && elt.repetitionType.equals("REPEATED") && elt.numChildren == 1)
		{
			if (i - 2 < 0)
				return(false);
			SchemaElement element = schema.get(i - 1);
			SchemaElement parent = schema.get(i - 2);
			return(element.name.equals("item") && element.logicalKind == LogicalTypeKind.LIST &&
				element.numChildren == 1 && parent.name.equals("list") &&
				parent.repetitionType.equals("REPEATED") && parent.numChildren == 1);
		}
		return(false);
	}


	protected static String toJson(PlanNode root, ValueFormatter valueFormatter)
	{
		StringBuilder buf = new StringBuilder();
		appendJson(buf, root, valueFormatter);
		return(buf.toString());
	}


	private static void appendJson(StringBuilder buf, PlanNode node, ValueFormatter valueFormatter)
	{
		// Braces are omitted for a wrapper whose only child is a nested list item and for an empty
		// wrapper, so nested lists print as bare arrays.
		boolean object = (!(node.isWrapper && node.children.size() == 1 && node.children.get(0).isListItem) &&
			!(node.isWrapper && node.children.size() == 0));

		if (node.isList)
			buf.append("[");
		else if (object)
			buf.append("{");

		for (int i = 0; i < node.children.size(); i++)
		{
			PlanNode child = node.children.get(i);
			if (i > 0)
				buf.append(",");
			if (!child.isLeaf)
			{
				if (child.isListItem)
					appendJson(buf, child, valueFormatter);
				else if (child.isList)
				{
					buf.append("\"").append(child.name).append("\":");
					appendJson(buf, child, valueFormatter);
				}
				else
				{
					// Children of an array carry no field name.
					if (!node.isList)
						buf.append("\"").append(child.name).append("\":");
					appendJson(buf, child, valueFormatter);
				}
			}
			else
			{
				String value = formatValue(valueFormatter, child.value);
				if (node.isList)
					StringUtils.appendJsonValue(String.valueOf(value), true, buf);
				else
					StringUtils.appendJsonValue(String.valueOf(value), true, buf.append("\"").append(child.name).append("\":"));
			}
		}

		if (node.isList)
			buf.append("]");
		else if (object)
			buf.append("}");

	}


	private static String formatValue(ValueFormatter valueFormatter, Object value)
	{
		// Strings pass through unformatted; booleans are lowercased so they print as JSON
		// literals.
		if (value instanceof String)
			return((String)value);
		String fmt = valueFormatter.format(value);
		if (fmt != null && value instanceof Boolean)
			fmt = fmt.toLowerCase();
		return(fmt);
	}


	protected static PlanNode firstLeaf(PlanNode node)
	{
		// Top-level wrapper
		PlanNode child = node.children.get(0);
		// First record
		child = child.children.get(0);
		return(child);
	}


	static ActionException newLimitError()
	{
		return(new LimitReachedException());
	}


	public static boolean isLimitReached(Exception exception)
	{
		// Counts the limit as reached when ExceptionWrapper.findCause returns non-null for
		// LimitMarker or LimitReachedException.
		return(ExceptionWrapper.findCause(exception, LimitMarker.class, LimitReachedException.class, true) != null);
	}


	static class LimitMarker extends MarkerBase
	{
		private LimitMarker()
		{
			super();
		}
	}


	static class LimitReachedException extends ActionException
	{
		public LimitReachedException()
		{
			super("", "Limit reached!");
		}
	}

}
