/*
 * Callbacks that each take a message with values of one shape: a string, boolean array, byte
 * array, named or indexed value, a name, a multi-part value, a table schema given as arrays of
 * column types, names, aliases and tags, or a token pair.
 */
package TelnoLin;

public interface ResultSetListener {

    public void onStringValue(String message, int field, String altToken);

    public void onBooleanArray(String message, int field, boolean[] vals);

    public void onBytesValue(String message, byte[] vals, boolean b);

    public void onNamedValue(String message, int field, String altToken);

    public void onIndexedValue(String message, int field, String altToken);

    public void onName(String message);

    public void onMultiValue(String message, byte[] buf, String tk, String tk2,
                                      String tk3, boolean[] isColumnDef);

    public void onSchema(String message, String fullTable, String table, int[] colTypes,
                         String[] colNames, String[] aliases, String[] colTags);

    void onPair(String token, String message);
}
