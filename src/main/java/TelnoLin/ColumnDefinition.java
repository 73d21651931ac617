package TelnoLin;

/**
 * A column of a table definition: its name, java.sql.Types code and type name, and its size,
 * scale, key, nullability, default and auto-increment (null size or scale: not given).
 */
public class ColumnDefinition {
	public String name;
	public int dataType;
	public String rsbDataType;
	public Integer size;
	public Integer scale;
	public boolean isKey;
	public boolean nullable = true;
	public String defaultValue;
	public boolean autoIncrement;

	public ColumnDefinition(String name, int size, int dataType) {
		this.name = name;
		this.size = Integer.valueOf(size);
		this.dataType = dataType;
	}

	public ColumnDefinition(String name, int dataType, String rsbDataType) {
		this.name = name;
		this.dataType = dataType;
		this.rsbDataType = rsbDataType;
	}
}
