package TelnoLin;

/**
 * Resolved sizes of a column type: the java.sql.Types code, column size, display size,
 * precision, scale and radix.
 */
public class TypeInfo {

    public int type;
    public int size;
    public int displaySize;
    public int precision;
    public int scale;
    public int radix;

    public TypeInfo(int type, int size, int displaySize, int precision, int scale) {
        this.type = type;
        this.size = size;
        this.displaySize = displaySize;
        this.precision = precision;
        this.scale = scale;
        this.radix = TypeUtil.isIntegralType(type) || TypeUtil.isDecimalType(type) ? 10 : 0;
    }

    /**
     * A type whose display size is its size (the target of a CAST, the type of a value).
     */
    public TypeInfo(int type, int size, int precision, int scale) {
        this(type, size, size, precision, scale);
    }

    public int getSqlType() {
        return type;
    }

    public int getScale() {
        return scale;
    }
}
