package TelnoLin;

import java.util.List;

/**
 * One column of an index: the table, the index name, the column, whether the index is unique or
 * the primary key, its type, the sort order (A or D) and the column's position in the index.
 */
public class IndexInfo extends MetadataItem {

    private final String table;
    private final String column;
    private final boolean unique;
    private final boolean primaryKey;
    private final int indexType;
    private final String sortOrder;
    private final int position;

    public IndexInfo(String catalog, String schema, String table, String indexName, String column, boolean unique,
            boolean primaryKey, int indexType, String sortOrder, int position, List attributes) {
        super(catalog, schema, indexName, null, attributes);
        this.table = table;
        this.column = column;
        this.unique = unique;
        this.primaryKey = primaryKey;
        this.indexType = indexType;
        this.sortOrder = sortOrder;
        this.position = position;
    }

    public String getTable() { return table; }
    public String getIndexName() { return name; }
    public String getColumnName() { return column; }
    public boolean isUnique() { return unique; }
    public boolean isPrimaryKey() { return primaryKey; }
    public int getIndexType() { return indexType; }
    public String getSortOrder() { return sortOrder; }
    public int getPosition() { return position; }
}
