package TelnoLin;

/**
 * A column of a CREATE or ALTER TABLE: its name, its type as declared and as the scripts name it,
 * size and scale (null when not given), key, nullability, default and auto-increment. The text
 * values go to the sys_tables script as they are.
 */
public class ColumnDefinition {
	public String name;
	public String dataType;
	public String rsbDataType;
	public String size;
	public String scale;
	public boolean isKey;
	public boolean nullable = true;
	public String defaultValue;
	public String autoIncrement = "false";

	public ColumnDefinition(String name, String dataType, String rsbDataType) {
		this.name = name;
		this.dataType = dataType;
		this.rsbDataType = rsbDataType;
	}
}
