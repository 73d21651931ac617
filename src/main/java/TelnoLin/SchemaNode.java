package TelnoLin;

import java.util.ArrayList;

/**
 * A schema node as the record assembly sees it: its type and the path of nodes from the root
 * (index 0) down to it.
 */
public class SchemaNode {
	private final SchemaType element;
	private final ArrayList<SchemaNode> path;

	SchemaNode(SchemaType element, SchemaNode parent) {
		this.element = element;
		this.path = parent == null ? new ArrayList<>() : new ArrayList<>(parent.path);
		this.path.add(this);
	}

	public String getName() {
		return element.getName();
	}

	public SchemaType getElement() {
		return element;
	}

	public ArrayList<SchemaNode> getPath() {
		return path;
	}
}
