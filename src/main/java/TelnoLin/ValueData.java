package TelnoLin;

/**
 * A constant value of the SQL tree with its java.sql.Types code.
 */
public class ValueData {
	private final int sqlType;
	private final Object value;

	public ValueData(int sqlType, Object value) {
		this.sqlType = sqlType;
		this.value = value;
	}

	public int getSqlType() {
		return sqlType;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value as text, or def for a null value.
	 */
	public String asString(String def) {
		return value == null ? def : String.valueOf(value);
	}
}
