package TelnoLin;

/**
 * A column that identifies a row, with the scope the identification holds for
 * (DatabaseMetaData.getBestRowIdentifier).
 */
public class SchemaColumn {

    private final ColumnInfo column;
    private final int scope;

    public SchemaColumn(ColumnInfo column, int scope) {
        this.column = column;
        this.scope = scope;
    }

    public ColumnInfo getColumn() { return column; }
    public int getScope() { return scope; }
}
