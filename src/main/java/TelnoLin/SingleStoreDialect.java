/*
 * Dialect that names its JDBC driver class and builds an upsert. The upsert copies a staging table
 * into the target with INSERT ... SELECT and ON DUPLICATE KEY UPDATE.
 */
package TelnoLin;

import java.util.List;

class SingleStoreDialect extends DialectBase {

    @Override
    public String getDriverClassName() {
        return "cdata.jdbc.singlestore.SingleStoreDriver";
    }

    @Override
    public Dialect newInstance() {
        return new SingleStoreDialect();
    }

    @Override
    public String buildUpsertQuery(String table, String tempTable,
                                   List<String> sourceColumnNames, int[] primaryColumnIndexes)
            throws Exception {
        StringBuilder conflictSetSb = new StringBuilder();
        for (int columnIndex = 0;
            columnIndex < sourceColumnNames.size(); columnIndex++) {

            String columnName = sourceColumnNames.get(columnIndex);

            boolean isPrimaryKey = false;
            // Linear scan of the key indexes; an index that matches no column has no effect.
            for (int i = 0; i < primaryColumnIndexes.length; i++) {
                if (columnIndex == primaryColumnIndexes[i]) {
                    isPrimaryKey = true;
                    break;
                }
            }

            // Only non-key columns are updated. For example, columns Id, Name and Age with key
            // index 0 give Name=VALUES(Name),Age=VALUES(Age), with each name passed through
            // quoteIdentifier.
            if (!isPrimaryKey) {
                if (conflictSetSb.length() > 0) {
                    conflictSetSb.append(",");
                }

                conflictSetSb.append(quoteIdentifier(columnName));
                conflictSetSb.append("=");
                conflictSetSb.append("VALUES(");
                conflictSetSb.append(quoteIdentifier(columnName));
                conflictSetSb.append(")");
            }
        }

        // With no column list, the selected values map onto the target's columns by position.
        return "INSERT INTO " + table
                + " SELECT * FROM " + tempTable + " AS B"
                + " ON DUPLICATE KEY UPDATE "
                + conflictSetSb.toString();
    }

}
