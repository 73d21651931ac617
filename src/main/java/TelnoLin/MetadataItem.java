package TelnoLin;

import java.util.List;

/**
 * Shared part of the metadata carriers: catalog, schema, name, description and extended
 * attributes kept as a flat name/value list.
 */
public abstract class MetadataItem {

    protected final String catalog;
    protected final String schema;
    protected final String name;
    protected final String description;
    protected final List attributes;

    protected MetadataItem(String catalog, String schema, String name, String description, List attributes) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.description = description;
        this.attributes = attributes;
    }

    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getRemarks() { return description; }
    public List getAttributes() { return attributes; }

    /**
     * The value of an attribute, its name matched without regard to case; null when absent.
     */
    public String getProperty(String attribute) {
        if (attributes == null || attribute == null)
            return null;
        for (int i = 0; i + 1 < attributes.size(); i += 2)
            if (attribute.equalsIgnoreCase(String.valueOf(attributes.get(i)))) {
                Object value = attributes.get(i + 1);
                return value == null ? null : value.toString();
            }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
