/*
 * Describes a type-info result set and builds it. COLUMNS lists ten columns by name, size and type
 * code, and buildTypeInfoTable turns column definitions plus row vectors into a TypeInfoTable that
 * uses the given converter.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TypeInfoSchema {

    public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
        new ColumnDefinition("TypeName", 255, 12),
        new ColumnDefinition("ProviderDbType", 255, 4),
        new ColumnDefinition("ColumnSize", 255, 4),
        new ColumnDefinition("CreateFormat", 255, 12),
        new ColumnDefinition("CreateParameters", 255, 12),
        new ColumnDefinition("DataType", 255, 12),
        new ColumnDefinition("IsFixedLength", 255, 16),
        new ColumnDefinition("IsFixedPrecisionScale", 255, 16),
        new ColumnDefinition("MaximumScale", 255, 4),
        new ColumnDefinition("MinimumScale", 255, 4)
    };

    public static RowSet buildTypeInfoTable(ColumnDefinition[] columns, Vector records, ValueConverter converter) {
        ColumnSpec[] schema = new ColumnSpec[columns.length];
        // Each column gets its own extra list pairing SystemDataType with the SQL type name that
        // BaseDataAccess.getSqlTypeName gives for the definition's type code. The definition's
        // name serves as both the column name and the display name.
        for (int i = 0; i < columns.length; i++) {
            List extra = new ArrayList();
            extra.add("SystemDataType");
            extra.add(BaseDataAccess.getSqlTypeName(columns[i].dataType));

            schema[i] = new ColumnSpec(-1, "", "", "", "", columns[i].name, columns[i].name, columns[i].dataType, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, extra);
        }

        TypeInfoTable result = new TypeInfoTable(schema, converter);
        // Each record must be a Vector, and its elements become one row; rows keep the order of
        // records.
        for (Object obj : records) {
            result.addRow(((Vector) obj).toArray());
        }

        return result;
    }
}
