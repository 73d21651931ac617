package TelnoLin;

import java.util.List;

/**
 * A schema of a catalog and its extended attributes.
 */
public class SchemaInfo extends MetadataItem {

    public SchemaInfo(String catalog, String schema, List attributes) {
        super(catalog, schema, schema, null, attributes);
    }

    /**
     * The same schema and attributes under other names.
     */
    public static SchemaInfo copyWith(SchemaInfo item, String catalog, String schema) {
        return new SchemaInfo(catalog, schema, item.attributes);
    }
}
