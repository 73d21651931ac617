package TelnoLin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

/**
 * One engine connection's session: its user variables, its temporary tables (such as the
 * ErrorInfo rows of an AggregateFiles run) kept in memory by lower-cased name, and the text form
 * of values.
 */
public class Session implements ValueFormatter {

    private final Hashtable<String, ColumnInfo[]> tableColumns = new Hashtable<String, ColumnInfo[]>();

    private final Hashtable<String, List<ColumnRecord>> tableRows = new Hashtable<String, List<ColumnRecord>>();

    private final Hashtable<String, Object> variables = new Hashtable<String, Object>();

    private String current;

    /**
     * The user variables (@name) of the session, by name.
     */
    public Hashtable<String, Object> getVariables() {
        return variables;
    }

    private static String key(String table) {
        return table.toLowerCase();
    }

    public boolean tableExists(String table) {
        return tableColumns.containsKey(key(table));
    }

    /**
     * Replaces a table of the same name.
     */
    public void createTable(String table, ColumnInfo[] columns) {
        tableColumns.put(key(table), columns);
        tableRows.put(key(table), new ArrayList<ColumnRecord>());
    }

    /**
     * Dropping a table that isn't there does nothing.
     */
    public void dropTable(String table) {
        tableColumns.remove(key(table));
        tableRows.remove(key(table));
    }

    public void insert(String table, ColumnRecord row) throws ActionException {
        List<ColumnRecord> rows = tableRows.get(key(table));
        if (rows == null)
            throw new ActionException("404", "The table [" + table + "] does not exist.");
        rows.add(row);
    }

    /**
     * Makes the temporary table called table the current one, whose rows getRowCount counts,
     * getColumns describes and getResultWriter writes.
     */
    public Session execute(String table) throws ActionException {
        if (!tableExists(table))
            throw new ActionException("404", "The table [" + table + "] does not exist.");
        current = key(table);
        return this;
    }

    public Session execute(SqlBuilder table) throws ActionException {
        return execute(table.getTable());
    }

    public int getRowCount() {
        return tableRows.get(current).size();
    }

    public List<ColumnInfo> getColumns() {
        return java.util.Arrays.asList(tableColumns.get(current));
    }

    public ResultWriter2 getResultWriter() {
        return new ResultWriter2(tableColumns.get(current), tableRows.get(current));
    }

    /**
     * An open result over the rows the temporary table called table holds now.
     */
    public ResultHandle openResult(SqlBuilder query) throws ActionException {
        String table = query.getTable();
        if (!tableExists(table))
            throw new ActionException("404", "The table [" + table + "] does not exist.");
        return new ResultHandle(tableColumns.get(key(table)), new ArrayList<ColumnRecord>(tableRows.get(key(table))));
    }

    /**
     * What reads the open results of the temporary table called table.
     */
    public ResultHandle getExecutor(SqlBuilder query) throws ActionException {
        return openResult(query);
    }

    /**
     * Null stays null; binary values are Base64, decimals are written without an exponent.
     */
    @Override
    public String format(Object value) {
        if (value == null)
            return null;
        if (value instanceof byte[])
            return Base64.getEncoder().encodeToString((byte[]) value);
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).toPlainString();
        return value.toString();
    }
}
