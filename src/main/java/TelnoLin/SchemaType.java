package TelnoLin;

/**
 * One node of the Parquet schema tree, made from a footer SchemaElement: a NestedType group or a
 * PrimitiveTypes.Leaf column. The levels are the highest definition and repetition levels that
 * values below this node carry.
 */
public abstract class SchemaType {
	final SchemaElement element;
	final int definitionLevel;
	final int repetitionLevel;

	/**
	 * The root (no parent) has level 0; every OPTIONAL or REPEATED node adds a definition level,
	 * every REPEATED node a repetition level.
	 */
	SchemaType(SchemaElement element, SchemaType parent) {
		this.element = element;
		boolean repeated = "REPEATED".equals(element.repetitionType);
		this.definitionLevel = parent == null ? 0 : parent.definitionLevel + (repeated || "OPTIONAL".equals(element.repetitionType) ? 1 : 0);
		this.repetitionLevel = parent == null ? 0 : parent.repetitionLevel + (repeated ? 1 : 0);
	}

	public String getName() {
		return element.name;
	}

	public LogicalTypeKind getLogicalKind() {
		return element.logicalKind;
	}

	/**
	 * The node as its type: a NestedType or a PrimitiveTypes.Leaf.
	 */
	public SchemaType getType() {
		return this;
	}

	boolean isRepeated() {
		return "REPEATED".equals(element.repetitionType);
	}
}
