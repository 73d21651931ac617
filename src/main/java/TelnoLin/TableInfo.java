package TelnoLin;

import java.util.List;

/**
 * A table or view: where it is, its type (TABLE, VIEW ...), the properties text of its script,
 * description, whether it is hidden, and its extended attributes.
 */
public class TableInfo extends MetadataItem {

    private final String type;
    private final String tableProperties;
    private final boolean hidden;

    /**
     * The table's columns, and those of them a ColumnFilter keeps (null when none filtered).
     */
    public ColumnInfo[] columns;
    public ColumnInfo[] filteredColumns;

    public TableInfo(String catalog, String schema, String name, String type, String tableProperties, String description,
            boolean hidden, List attributes) {
        super(catalog, schema, name, description, attributes);
        this.type = type;
        this.tableProperties = tableProperties;
        this.hidden = hidden;
    }

    public String getType() { return type; }
    public String getTable() { return name; }
    public String getTableProperties() { return tableProperties; }
    public boolean isHidden() { return hidden; }

    public String catalog() { return catalog; }
    public String schema() { return schema; }
    public String name() { return name; }
    public String property(String attribute) { return getProperty(attribute); }
    public String get(String attribute) { return getProperty(attribute); }
    public String getValue(String attribute) { return getProperty(attribute); }
}
