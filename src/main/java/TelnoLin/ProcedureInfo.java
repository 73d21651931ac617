package TelnoLin;

import java.util.List;

/**
 * A stored procedure or function: where it is, its type (PROCEDURE, FUNCTION), whether it is
 * hidden, its description and extended attributes.
 */
public class ProcedureInfo extends MetadataItem {

    private final String type;
    private final boolean hidden;

    public ProcedureInfo(String catalog, String schema, String name, String type, String description, List attributes) {
        this(catalog, schema, name, type, false, description, attributes);
    }

    public ProcedureInfo(String catalog, String schema, String name, String type, boolean hidden, String description, List attributes) {
        super(catalog, schema, name, description, attributes);
        this.type = type;
        this.hidden = hidden;
    }

    public String getType() { return type; }
    public boolean isHidden() { return hidden; }

    /**
     * Names are unique within a schema, so the name identifies the procedure.
     */
    public String getSpecificName() { return name; }
}
