/*
 * Records one parameter of a stored procedure as final values set by the constructor and read
 * through getters. The catalog, schema, name, description and attributes are handed to
 * MetadataItem.
 */
package TelnoLin;

import java.util.List;

/**
 * A parameter (or result column) of a stored procedure: its position, direction (1 IN, 2 INOUT,
 * 3 RESULT_COLUMN, 4 OUT, 5 RETURN), java.sql.Types type and sizes, flags and attributes.
 */
public class ParameterInfo extends MetadataItem {

    private final int position;
    private final String qualifiedName;
    /**
     * The name of the procedure the parameter belongs to. ParamListBuilder skips a parameter whose
     * name here differs from the procedure it builds for.
     */
    private final String procedure;
    /**
     * Only directions 1, 2 and 4 carry values into or out of the call, and ParamListBuilder writes
     * only those, as IN, INOUT and OUT.
     */
    private final int direction;
    private final int dataType;
    private final int length;
    private final int displaySize;
    private final int scale;
    private final boolean nullable;
    private final boolean required;
    private final boolean sensitive;
    private final String className;

    public ParameterInfo(int position, String qualifiedName, String catalog, String schema, String procedure,
            String baseProcedure, String name, int direction, int dataType, int length, int displaySize, int scale,
            boolean nullable, boolean required, String className, String description, boolean sensitive, List attributes) {
        super(catalog, schema, name, description, attributes);
        this.position = position;
        this.qualifiedName = qualifiedName;
        this.procedure = procedure;
        this.direction = direction;
        this.dataType = dataType;
        this.length = length;
        this.displaySize = displaySize;
        this.scale = scale;
        this.nullable = nullable;
        this.required = required;
        this.sensitive = sensitive;
        this.className = className;
    }

    public int getPosition() { return position; }
    public String getQualifiedName() { return qualifiedName; }
    public String getProcedureName() { return procedure; }
    public int getDirection() { return direction; }
    public int getDataType() { return dataType; }
    public int getLength() { return length; }
    /**
     * Precision reads the length field, so a parameter made with length 10 also reports precision
     * 10. ParamListBuilder passes both values to TypeMapper.columnType.
     */
    public int getPrecision() { return length; }
    public int getDisplaySize() { return displaySize; }
    public int getScale() { return scale; }
    public boolean isNullable() { return nullable; }
    public boolean isRequired() { return required; }
    public boolean isSensitive() { return sensitive; }
    public String getClassName() { return className; }
}
