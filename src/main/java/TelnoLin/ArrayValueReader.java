/*
 * Builds a reader that turns array column values to and from text in a configured format, JSON
 * being the only one accepted. create resolves the element type and type code from the column's
 * attributes, picks a text or binary value parser from that code, and returns a codec that has
 * already run readAll. Subclasses supply readAll, formatValues and parseValues over the shared
 * owner, parser, converter and schema fields.
 */
package TelnoLin;

import java.util.Hashtable;
import java.util.List;

public abstract class ArrayValueReader {
    protected final ColumnInfo owner;
    protected final ValueParser parser;
    protected final SchemaProvider schema;
    protected final ValueConverter converter;

    protected ArrayValueReader(ColumnInfo owner, ValueParser parser, ValueConverter converter, SchemaProvider schema) {
        this.owner = owner;
        this.parser = parser;
        this.converter = converter;
        this.schema = schema;
    }

    /**
     * Returns null when no ArrayValueFormat setting exists, so callers must handle a null reader.
     */
    public static ArrayValueReader create(SettingsProvider ctx, ColumnInfo column) throws Exception {
        String format = ctx.getSetting(SettingKey.ArrayValueFormat, (String) null);
        if (format == null) {
            return null;
        }

        List typInfo = ColumnUtil.toList((ColumnSource) column);
        String elmType = column.getAttribute("ArrayValueTypeName");
        // A non-empty ArrayValueTypeName overrides SystemDataType in the type list handed on to
        // ColumnSpec.
        if (!StringUtils.isEmpty(elmType)) {
            Hashtable config = new Hashtable();
            config.put("SystemDataType", elmType);
            typInfo = ColumnUtil.toList(typInfo, config);
        }

        SchemaProvider schema = (SchemaProvider) ctx.getService(SchemaProvider.class);

        String valueType = column.getAttribute("ArrayValueType");
        int jdbcType;
        // ArrayValueType may be a numeric code such as "12", used as it is, or a type name
        // converted by TypeUtil.sqlTypeCode.
        if (StringUtils.isInteger(valueType)) {
            jdbcType = StringUtils.parseInt(valueType);
        }
        else {
            jdbcType = TypeUtil.sqlTypeCode(valueType);
        }

        ColumnSpec typeInfo = new ColumnSpec(column.getTableName(), column.getCatalogName(), column.getSchemaName(), column.getSqlType(), column.getPrecision(), column.getColumnName(), column.getDisplayName(), jdbcType, column.getScale(), column.getNullable(), column.getReadOnly(), column.getSearchable(), column.isSigned(), column.isCaseSensitive(), column.getRemarks(), column.getDefaultValue(), column.getOrdinal(), column.getFormat(), column.isAutoIncrement(), column.isGenerated(), column.getParent(), typInfo);

        ValueParser parser;
        // Codes 91, 92 and 93 get a BinaryValueParser; every other code gets a TextValueParser.
        switch (jdbcType) {
        default:
            parser = TextValueParser.create(ctx, typeInfo);
            break;

        case 91:
        case 92:
        case 93:
            parser = BinaryValueParser.create(ctx, typeInfo);
            break;
        }

        // The format is compared case-insensitively, so "json" also works. readAll runs before the
        // reader is returned, and any other format throws.
        if (StringUtils.equalsIgnoreCase("JSON", format)) {
            ArrayValueReader codec = new JsonArrayCodec(typeInfo, parser, ctx.getJsonContext().getObjectMapper(), schema);
            codec.readAll();
            return codec;
        }

        throw ErrorUtils.create(ErrorCategory.CORE, "The Array Value Format '" + format + "' is unsupported.");
    }

    public abstract void readAll() throws Exception;

    public abstract String formatValues(List<Object> values) throws Exception;

    public abstract List<Object> parseValues(String value) throws Exception;

    public ColumnInfo getOwner() {
        return owner;
    }
}
