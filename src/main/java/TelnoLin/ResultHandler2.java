/*
 * Callbacks for result metadata: a column's definition, its flags such as binary, and an error
 * with number, SQL state and message.
 */
package TelnoLin;

public interface ResultHandler2 {

        public void onColumnDefinition(byte[] extInfo, String tableAlias, String nativeType, String name,
                                       int precision, int sqlType);
        public void onError(int errno, String sqlstate, String msg);
        public void onColumnFlags(byte[] extInfo, String fullTable, String columnNameOrAlias, boolean isBinary);

}
