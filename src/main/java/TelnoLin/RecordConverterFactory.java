/*
 * Builds a converter for a schema by walking its type tree depth-first, making a node per type
 * linked to its parent and collecting only the leaf nodes, in field order.
 */
package TelnoLin;

import java.util.ArrayList;

/**
 * Makes the record converter of a projected schema.
 */
public class RecordConverterFactory {

	public RecordConverter create(SchemaType schema) {
		ArrayList<SchemaNode> leaves = new ArrayList<>();
		// The root node has a null parent.
		addNodes(schema, null, leaves);
		return new RecordConverter(leaves);
	}

	private static void addNodes(SchemaType type, SchemaNode parent, ArrayList<SchemaNode> leaves) {
		SchemaNode node = new SchemaNode(type, parent);
		if (type instanceof PrimitiveTypes.Leaf) {
			leaves.add(node);
		} else {
			// Any type that isn't a leaf is taken to be a nested type.
			for (SchemaType field : ((NestedType) type).fields) {
				addNodes(field, node, leaves);
			}
		}
	}
}
