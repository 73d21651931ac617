/*
 * System table sys_identity that reports, per row, the outcome of the connection's last batch in
 * four columns: Id, Batch, Operation and Message. Rows come from the batch result's own row list
 * when it has one, and otherwise from a query on LastResultInfo through the session. Both paths
 * fill the same four slots and convert them with toRecord. With no last batch the result is an
 * empty list, and getColumnValue supplies the key column name used to pick each Id.
 */
package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class SysIdentityTable extends SystemTable {
    public SysIdentityTable() {
        super("sys_identity");
    }

    @Override
    public void initColumns() throws Exception {
        // Positions 0 to 3 here are the slots that each row vector fills below.
        columns = new ColumnInfo[4];
        columns[0] = createColumn(0, "Id", 255);
        columns[1] = createColumn(1, "Batch", 255);
        columns[2] = createColumn(2, "Operation", 255);
        columns[3] = createColumn(3, "Message", 255);

        // The base call runs only after columns has been populated.
        super.initColumns();
    }

    @Override
    public List<ColumnRecord> selectRows(QueryContext queryContext, Criteria rowSource,
        QueryHints filterOptions) throws Exception {
        Connection connection = queryContext.getConnection();
        BatchResult currentBatchResult = connection.getLastBatchResult();
        List results = new ArrayList();

        ColumnInfo[] bareColumns = selectColumns(columns, null);

        // The column index is built once from the selected columns and reused for every row passed
        // to toRecord.
        HashMap idx = buildColumnIndex(bareColumns);

        if (currentBatchResult != null) {
            String identityColumn = getColumnValue(currentBatchResult.getTable(),
                connection);

            List rows = currentBatchResult.getRows();
            String batchId = currentBatchResult.getBatchId();

            Statement s = currentBatchResult.getStatement();
            // Stays UNKNOWN when there is no statement, or when its type is none of the four write
            // kinds.
            String operation = "UNKNOWN";

            if (s != null) {
                if (s.getType() == QueryType.INSERT) {
                    operation = "INSERTED";
                } else if (s.getType() == QueryType.UPDATE) {
                    operation = "UPDATED";
                } else if (s.getType() == QueryType.DELETE) {
                    operation = "DELETED";
                } else if (s.getType() == QueryType.UPSERT) {
                    operation = "UPSERTED";
                }
            }

            if (rows != null) {
                for (Iterator i = rows.iterator(); i.hasNext();) {
                    ColumnRecord result = (ColumnRecord) i.next();

                    Vector data = new Vector(bareColumns.length);

                    // setSize pads the vector with nulls so that set can address slots 0 to 3;
                    // Vector.set throws for an index at or beyond the size. Slots never set stay
                    // null.
                    data.setSize(bareColumns.length);

                    // Falls back to a field named Id when the table has no key column or the key
                    // lookup failed.
                    String idText = "Id";

                    if (!StringUtils.isNullOrEmpty(identityColumn)) {
                        idText = identityColumn;
                    }

                    data.set(0, result.get(idText));
                    data.set(1, batchId);
                    data.set(2, operation);

                    // Read with false as the default, so a row without a Success value is treated
                    // as failed.
                    boolean success = StringUtils.parseBoolean(result.get("Success"), false);

                    // Message is set only for failures that carry a message. Status 404 with
                    // message Not found gives 404:Not found, an empty status gives FAILED, and an
                    // empty message leaves the slot null.
                    if (!success) {
                        String errorMessage = result.get("ErrorMessage");
                        String errorStatusCode =
                            result.get("ErrorStatusCode");
                        if (!StringUtils.isNullOrEmpty(errorMessage)) {
                            if (StringUtils.isNullOrEmpty(errorStatusCode)) {
                                data.set(3, "FAILED");
                            } else {
                                data.set(3, errorStatusCode + ":" +
                                    errorMessage);
                            }
                        }
                    }

                    ColumnRecord row = toRecord(idx, data);

                    results.add(row);
                }
            } else {
                // Without in-memory rows, the per-row results are read back from LastResultInfo.
                Session s2 = connection.getSession();
                ResultHandle requeryTableResultHandle = null;
                ResultSetReader requeryTableReader = null;
                ColumnList cl;

                try {
                    SqlBuilder resultBuilder = SqlBuilder
                        .select("LastResultInfo").build();
                    requeryTableResultHandle = s2
                        .openResult(resultBuilder);
                    requeryTableReader = s2.getExecutor(resultBuilder)
                        .execute(requeryTableResultHandle, null, 0);

                    cl = new ColumnList(requeryTableReader.getColumns());
                } catch (Exception ex) {
                    // If opening or executing the query fails, whatever was opened is closed and
                    // the list is returned, still empty on this path, instead of an error.
                    if (requeryTableReader != null) {
                        requeryTableReader.close();
                    }
                    if (requeryTableResultHandle != null) {
                        requeryTableResultHandle.close();
                    }

                    return results;
                }

                try {
                    // Offsets are looked up once per query. idOffset stays -1 without a key
                    // column, which leaves Id null for every row.
                    int successOffset = cl.indexOf("Success", null);
                    int statusOffset = cl.indexOf("ErrorStatusCode", null);
                    int messageOffset = cl.indexOf("ErrorMessage", null);
                    int idOffset = -1;

                    if (!StringUtils.isNullOrEmpty(identityColumn)) {
                        idOffset = cl.indexOf(identityColumn, null);
                    }

                    while (requeryTableReader.next()) {
                        Vector data = new Vector(bareColumns.length);

                        data.setSize(bareColumns.length);

                        if (idOffset > -1) {
                            String identity = (String) requeryTableReader
                                .getValue(idOffset, Types.VARCHAR);
                            data.set(0, identity);
                        }

                        data.set(1, batchId);
                        data.set(2, operation);

                        // A null Success cell counts as failure.
                        boolean success = Boolean.TRUE.equals(requeryTableReader
                            .getValue(successOffset, Types.BOOLEAN));

                        // Applies the same Message rule as the in-memory path, reading both values
                        // as VARCHAR by offset.
                        if (!success) {
                            String errorMessage = (String) requeryTableReader
                                .getValue(messageOffset, Types.VARCHAR);
                            String errorStatusCode = (String) requeryTableReader
                                .getValue(statusOffset, Types.VARCHAR);
                            if (!StringUtils.isNullOrEmpty(errorMessage)) {
                                if (StringUtils.isNullOrEmpty(errorStatusCode)) {
                                    data.set(3, "FAILED");
                                } else {
                                    data.set(3, errorStatusCode + ":" +
                                        errorMessage);
                                }
                            }
                        }

                        ColumnRecord row = toRecord(idx, data);

                        results.add(row);
                    }
                } finally {
                    // The reader and result handle are closed on every path; errors from close are ignored.
                    try {
                        requeryTableReader.close();
                    } catch (Exception ex) {
                    }
                    try {
                        requeryTableResultHandle.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return results;
    }

    /**
     * Returns the name of the first column flagged as a key. It returns an empty string when the
     * table is null, when no column is a key, or when the metadata lookup throws.
     */
    public static String getColumnValue(SqlBuilder table,
                                        PropertySource propSource) {
        String s = "";

        try {
            if (table != null) {
                ColumnInfo[] column_list = propSource.getColumns(table.getCatalog(),
                    table.getSchema(), table.getTableName());

                for (int i = 0; i < column_list.length; i++) {
                    if (column_list[i].isKey()) {
                        return column_list[i].getName();
                    }
                }
            }
        } catch (Exception ex) {
        }

        return s;
    }
}
