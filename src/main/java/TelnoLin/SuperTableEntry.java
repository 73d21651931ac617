package TelnoLin;

/**
 * A table and the table it derives from (DatabaseMetaData.getSuperTables).
 */
public class SuperTableEntry extends MetadataItem {

    private final String superTable;

    public SuperTableEntry(String catalog, String schema, String table, String superTable) {
        super(catalog, schema, table, null, null);
        this.superTable = superTable;
    }

    public String getSuperTable() { return superTable; }
}
