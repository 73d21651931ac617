package TelnoLin;

/**
 * Resolves the sizes of a column type for a connection, applying the connection's size defaults
 * (DefaultColumnSize, DefaultDecimalPrecision ...) and the key column cap.
 */
public class SqlTypeMapper {

    private final PropertySource source;

    public SqlTypeMapper(PropertySource source) {
        this.source = source;
    }

    /**
     * size -1 (or null) means not given.
     */
    public TypeInfo resolveType(int sqlType, Integer size, String precision, String scale, boolean constrained) {
        String sizeText = size == null || size.intValue() < 0 ? null : size.toString();
        int[] sizes = TypeUtil.computeSizes(source, sqlType, sizeText, precision, scale, constrained);
        return new TypeInfo(sqlType, sizes[0], sizes[1], sizes[0], sizes[2]);
    }

    /**
     * The sizes of a type given by its length, precision and scale (each null when not given, as
     * a CAST's modifiers).
     */
    public TypeInfo mapType(int sqlType, Object length, Object precision, Object scale) {
        return resolveType(sqlType, length == null ? null : Integer.valueOf(length.toString().trim()),
                precision == null ? null : precision.toString(), scale == null ? null : scale.toString(), false);
    }

    /**
     * The sizes of scripts written before version 20: the type's own sizes, without the
     * connection's defaults.
     */
    public TypeInfo resolveLegacyType(int sqlType, Integer size, String precision, String scale, boolean constrained) {
        String sizeText = size == null || size.intValue() < 0 ? precision : size.toString();
        int[] sizes = TypeSizes.sizesFor(sqlType, sizeText, scale);
        return new TypeInfo(sqlType, sizes[0], sizes[1], sizes[0], sizes[2]);
    }

    /**
     * The length of a value of the given type written as a string: its display size.
     */
    public int resolveSize(int sqlType, int size, int precision, String typeName, boolean constrained) {
        return resolveType(sqlType, Integer.valueOf(size), precision > 0 ? Integer.toString(precision) : null, null, constrained).displaySize;
    }
}
