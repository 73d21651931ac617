package TelnoLin;

/**
 * DECIMAL logical type: the scale and precision of the unscaled values.
 */
public class DecimalType extends LogicalType {

	DecimalType() {
		super(LogicalTypeKind.DECIMAL);
	}

	public int getScale() {
		return scale;
	}
}
