package TelnoLin;

/**
 * INTEGER logical type: bit width 8, 16, 32 or 64, signed or not.
 */
public class IntLogicalType extends LogicalType {
	int bitWidth;
	boolean signed;

	IntLogicalType(int bitWidth, boolean signed) {
		super(LogicalTypeKind.INTEGER);
		this.bitWidth = bitWidth;
		this.signed = signed;
	}

	public int bitWidth() {
		return bitWidth;
	}

	public boolean isSigned() {
		return signed;
	}
}
