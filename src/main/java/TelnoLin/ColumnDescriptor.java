package TelnoLin;

/**
 * A column of a schema that is written, as the row writer sees it: its name (its path from the
 * root), physical and logical types, annotation and its parameters, from its schema element.
 */
public class ColumnDescriptor implements DecimalInfo {
	public final String name;
	private final SchemaElement element;

	public ColumnDescriptor(SchemaElement element) {
		this.element = element;
		this.name = element.name;
	}

	public String[] getPath() {
		return new String[] { name };
	}

	public PhysicalType getPhysicalType() {
		return element.type;
	}

	public LogicalType getLogicalType() {
		return element.logicalType;
	}

	public ConvertedType getOriginalType() {
		return element.convertedType;
	}

	/**
	 * The decimal parameters of the annotation.
	 */
	public DecimalInfo getTypeParameters() {
		return this;
	}

	public int getFixedLength() {
		return element.typeLength;
	}

	@Override
	public int getScale() {
		return element.scale;
	}

	@Override
	public int getPrecision() {
		return element.precision;
	}

	/**
	 * Whether the column takes no nulls (REQUIRED).
	 */
	public boolean isRequired() {
		return "REQUIRED".equals(element.repetitionType);
	}
}
