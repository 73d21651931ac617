package TelnoLin;

import java.util.ArrayList;

/**
 * Builds the read plan of a file from its footer: the schema tree, cut down to the requested
 * columns, and per row group the chunks of the columns that are kept.
 */
public class ReadPlanBuilder {
	private int nextLeaf;

	/**
	 * A top-level field is kept when a requested name, or its part before the first '.', is its
	 * name (case-insensitively). Null columns, or names that match no field, keep every field.
	 */
	public ReadPlan build(FileMetaData footer, String[] columns) throws Exception {
		ArrayList<SchemaElement> elements = footer.schema;
		if (elements == null || elements.isEmpty()) {
			throw new java.io.IOException("The file has no schema.");
		}
		nextLeaf = 0;
		NestedType root = new NestedType(elements.get(0), null);
		int end = addFields(root, elements, 1, elements.get(0).numChildren);
		if (end != elements.size()) {
			throw new java.io.IOException("The schema's child counts do not match its " + elements.size() + " elements.");
		}
		NestedType projection = root;
		if (columns != null) {
			projection = new NestedType(root.element, null);
			for (SchemaType field : root.fields) {
				for (String column : columns) {
					if (column != null && column.split("\\.", 2)[0].equalsIgnoreCase(field.getName())) {
						projection.fields.add(field);
						break;
					}
				}
			}
			if (projection.fields.isEmpty()) {
				projection = root;
			}
		}
		ArrayList<PrimitiveTypes.Leaf> leaves = new ArrayList<>();
		collectLeaves(projection, leaves);
		ArrayList<RowGroupInfo> blocks = new ArrayList<>();
		for (RowGroup2 rowGroup : footer.getRowGroups()) {
			ArrayList<ColumnChunk> chunks = new ArrayList<>();
			for (PrimitiveTypes.Leaf leaf : leaves) {
				chunks.add(rowGroup.getColumns().get(leaf.index));
			}
			blocks.add(new RowGroupInfo(rowGroup.getNumRows(), chunks));
		}
		return new ReadPlan(blocks, projection);
	}

	/**
	 * Adds count fields from position i of the depth-first list and returns the position after
	 * them and their descendants.
	 */
	private int addFields(NestedType parent, ArrayList<SchemaElement> elements, int i, int count) {
		for (int n = 0; n < count && i < elements.size(); n++) {
			SchemaElement element = elements.get(i++);
			if (element.numChildren > 0) {
				NestedType group = new NestedType(element, parent);
				parent.fields.add(group);
				i = addFields(group, elements, i, element.numChildren);
			} else {
				parent.fields.add(new PrimitiveTypes.Leaf(element, parent, nextLeaf++));
			}
		}
		return i;
	}

	static void collectLeaves(SchemaType type, ArrayList<PrimitiveTypes.Leaf> leaves) {
		if (type instanceof PrimitiveTypes.Leaf) {
			leaves.add((PrimitiveTypes.Leaf) type);
		} else {
			for (SchemaType field : ((NestedType) type).fields) {
				collectLeaves(field, leaves);
			}
		}
	}
}
