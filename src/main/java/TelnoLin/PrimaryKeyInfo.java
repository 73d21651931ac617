package TelnoLin;

/**
 * One column of a table's primary key and its position (from 1) in the key.
 */
public class PrimaryKeyInfo extends MetadataItem {

    private final String table;
    private final String column;
    private final int keySeq;

    public PrimaryKeyInfo(String catalog, String schema, String table, String column, int keySeq, String keyName) {
        super(catalog, schema, keyName, null, null);
        this.table = table;
        this.column = column;
        this.keySeq = keySeq;
    }

    public String getTable() { return table; }
    public String getColumnName() { return column; }
    public int getKeySeq() { return keySeq; }
    public String getKeyName() { return name; }
}
