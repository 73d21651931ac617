package TelnoLin;

import java.util.List;

/**
 * A destination database: the class of its JDBC driver and the statement that upserts the rows of a
 * temporary table into a table.
 */
public interface Dialect {
    String getDriverClassName();

    Dialect newInstance();

    String buildUpsertQuery(String table, String tempTable, List<String> sourceColumnNames, int[] primaryColumnIndexes)
            throws Exception;
}
