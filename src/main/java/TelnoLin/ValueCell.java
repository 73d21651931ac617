package TelnoLin;

import java.math.BigDecimal;

/**
 * A Cell holding one value, its type, and the comparator (collation) it is compared with.
 */
public class ValueCell implements Cell {
	private final Object value;
	private final int type;
	private final ValueComparator collation;

	public ValueCell(Object value, int type, ValueComparator collation) {
		this.value = value;
		this.type = type;
		this.collation = collation;
	}

	public Object getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public int getScale() {
		return value instanceof BigDecimal ? ((BigDecimal) value).scale() : 0;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
