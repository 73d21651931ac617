package TelnoLin;

/**
 * A column of a table as a data model lists it: its name, JDBC type, table, whether it is a key
 * (the relational model's _id columns), the column it references, and the footer element it is
 * read from (null for a generated key column), which gives its sizes and nullability.
 */
public class ResultRow
{
	private final String name;
	private final int sqlType;
	private final String table;
	private final boolean key;
	private final String references;
	private final SchemaElement element;

	private ResultRow(String name, int sqlType, String table, boolean key, String references, SchemaElement element)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.table = table;
		this.key = key;
		this.references = references;
		this.element = element;
	}

	/**
	 * A generated column, such as a key.
	 */
	public static ResultRow create(String name, int sqlType, String table, boolean key, String references)
	{
		return(new ResultRow(name, sqlType, table, key, references, null));
	}

	/**
	 * A column of the given footer element, shown as sqlType.
	 */
	public static ResultRow create(String name, int sqlType, String table, SchemaElement element)
	{
		return(new ResultRow(name, sqlType, table, false, null, element));
	}

	/**
	 * A column of the footer element, named and typed as the element is.
	 */
	public static ResultRow fromColumn(SchemaElement element, String table)
	{
		return(create(element.name, ParquetUtils.toJdbcType(element.logicalType, element.convertedType, element.type), table, element));
	}

	public String getName()
	{
		return(name);
	}

	public int getSqlType()
	{
		return(sqlType);
	}

	public String getTable()
	{
		return(table);
	}

	public boolean isKey()
	{
		return(key);
	}

	public String getReferences()
	{
		return(references);
	}

	/**
	 * Only a REQUIRED element and a key column hold no nulls.
	 */
	public boolean isNullable()
	{
		return(element == null ? !key : !"REQUIRED".equals(element.repetitionType));
	}

	/**
	 * The length of a fixed-length binary, the digits of a decimal, else -1 (the type's default).
	 */
	public int getColumnSize()
	{
		if (element == null)
			return(-1);
		if (sqlType == java.sql.Types.DECIMAL)
			return(getPrecision());
		return(element.type == PhysicalType.FIXED_LEN_BYTE_ARRAY && sqlType == java.sql.Types.VARBINARY ? element.typeLength : -1);
	}

	/**
	 * Digits and scale of a decimal, from its logical type or, in a file written without one, from
	 * the element.
	 */
	public int getPrecision()
	{
		if (element == null || sqlType != java.sql.Types.DECIMAL)
			return(-1);
		return(element.logicalType != null && element.logicalType.kind() == LogicalTypeKind.DECIMAL ? element.logicalType.precision : element.precision);
	}

	public int getScale()
	{
		if (element == null || sqlType != java.sql.Types.DECIMAL)
			return(-1);
		return(element.logicalType != null && element.logicalType.kind() == LogicalTypeKind.DECIMAL ? element.logicalType.scale : element.scale);
	}
}
