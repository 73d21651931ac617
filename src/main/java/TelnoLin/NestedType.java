package TelnoLin;

import java.util.ArrayList;

/**
 * A group of the schema tree (the root included), with its fields in schema order.
 */
public class NestedType extends SchemaType {
	final ArrayList<SchemaType> fields = new ArrayList<>();

	NestedType(SchemaElement element, SchemaType parent) {
		super(element, parent);
	}
}
