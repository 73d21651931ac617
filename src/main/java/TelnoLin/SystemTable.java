package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A table that the SQL engine answers itself (sys_procedures, sys_identity): its columns, set by
 * initColumns, and its rows for a query, made by selectRows from the query's connection, its WHERE
 * conditions of the form column = value (Criteria) and its select list. Columns that the select
 * list names besides the table's own are the rows' extended attributes (appendQueryColumns); a
 * pseudo column reads back the value the conditions give it. A table whose setting key is on is
 * left to the provider chain, where a customized script of that name answers it.
 */
abstract class SystemTable {

    protected final String name;

    /**
     * The table's columns in order; a table fills either name, initColumns makes both the same.
     */
    protected ColumnInfo[] columnInfos;

    protected ColumnInfo[] columns;

    protected SystemTable(String name) {
        this.name = name;
    }

    /**
     * The system table called name (without regard to case), or null.
     */
    static SystemTable forName(Connection conn, String name) throws Exception {
        SystemTable table = "sys_procedures".equalsIgnoreCase(name) ? new SysProceduresTable()
                : "sys_identity".equalsIgnoreCase(name) ? new SysIdentityTable() : null;
        SettingKey key = table == null ? null : table.getSettingKey();
        return key != null && conn.getBoolean(key, false) ? null : table;
    }

    public void initColumns() throws Exception {
        if (columnInfos == null)
            columnInfos = columns;
        columns = columnInfos;
    }

    /**
     * The setting that hands the table to a customized script; none by default.
     */
    protected SettingKey getSettingKey() {
        return null;
    }

    /**
     * The table's rows for a query, as records of text values by column name.
     */
    public abstract List<ColumnRecord> selectRows(QueryContext ctx, Criteria criteria, QueryHints hints) throws Exception;

    /**
     * The result of a query on the table: the columns of resolveColumns and the rows' values in
     * their types.
     */
    public QueryResult select(Connection conn, SelectNode query) throws Exception {
        initColumns();
        QueryContext ctx = new QueryContext(conn, query);
        Criteria criteria = new Criteria(query.getWhereClause());
        QueryHints hints = new QueryHints(conn.getSession());
        List<ColumnRecord> records = selectRows(ctx, criteria, hints);
        ColumnInfo[] result = resolveColumns(columnInfos, getQueryColumns(ctx));
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ColumnRecord record : records) {
            Object[] row = new Object[result.length];
            for (int i = 0; i < row.length; i++)
                row[i] = result[i].toValue(result[i].isPseudoColumn() ? getCriteriaValue(criteria, result[i].getColumnName(), hints)
                        : record.get(result[i].getColumnName()));
            rows.add(row);
        }
        return new ResultBuilder(conn, null).setRows(result, rows).build();
    }

    protected ColumnInfo stringColumn(int index, String column, int size) {
        return column(index, column, Types.VARCHAR, size, false, false);
    }

    protected ColumnInfo createColumn(int index, String column, int size) {
        return stringColumn(index, column, size);
    }

    protected ColumnInfo booleanColumn(int index, String column) {
        return column(index, column, Types.BOOLEAN, 1, false, false);
    }

    protected ColumnInfo intColumn(int index, String column) {
        return column(index, column, Types.INTEGER, 10, false, false);
    }

    /**
     * A column that only takes a value from the query's conditions.
     */
    protected ColumnInfo pseudoColumn(int index, String column, boolean hidden) {
        return column(index, column, Types.VARCHAR, 255, true, hidden);
    }

    private ColumnInfo column(int index, String column, int type, int size, boolean pseudo, boolean hidden) {
        return new ColumnInfo(index, null, null, name, name, column, column, type, 0, size, size, 0, hidden, false, pseudo,
                true, false, false, false, null, null, null);
    }

    /**
     * The text of the value the query's conditions give the column, null when they give none.
     */
    protected String getCriteriaValue(Criteria criteria, String column, QueryHints hints) throws ActionException {
        return hints.text(criteria.get(column));
    }

    /**
     * Whether an error ends the query rather than leaving rows out: one that isn't an error the
     * provider chain reports.
     */
    protected boolean isFatal(QueryContext ctx, Exception e) {
        return !(e instanceof ActionException);
    }

    /**
     * The query's select list.
     */
    protected SelectItem[] getQueryColumns(QueryContext ctx) {
        SelectList items = ctx.getStatement().getColumns();
        return items.toArray(new SelectItem[items.size()]);
    }

    /**
     * The table's columns, followed by a text column for each column the select list names that
     * the table lacks.
     */
    protected ColumnInfo[] resolveColumns(ColumnInfo[] all, SelectItem[] queryColumns) {
        List<ColumnInfo> result = new ArrayList<ColumnInfo>(java.util.Arrays.asList(all));
        for (String extra : extraColumns(all, queryColumns))
            result.add(stringColumn(result.size(), extra, TypeSizes.DEFAULT_SIZE));
        return result.toArray(new ColumnInfo[result.size()]);
    }

    protected ColumnInfo[] selectColumns(ColumnInfo[] all, SelectItem[] queryColumns) {
        return resolveColumns(all, queryColumns);
    }

    private static List<String> extraColumns(ColumnInfo[] all, SelectItem[] queryColumns) {
        List<String> extra = new ArrayList<String>();
        ColumnList known = new ColumnList(all);
        for (SelectItem item : queryColumns == null ? new SelectItem[0] : queryColumns)
            if (item.getExpression() instanceof ColumnReference) {
                String column = ((ColumnReference) item.getExpression()).getColumnName();
                if (!known.contains(column) && !extra.contains(column))
                    extra.add(column);
            }
        return extra;
    }

    /**
     * Each column's position by name.
     */
    protected HashMap buildColumnMap(ColumnInfo[] columns) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < columns.length; i++)
            map.put(columns[i].getColumnName(), i);
        return map;
    }

    protected HashMap buildColumnIndex(ColumnInfo[] columns) {
        return buildColumnMap(columns);
    }

    /**
     * Sets the values of the columns the select list adds (see resolveColumns) from the item's
     * extended attributes.
     */
    protected void appendQueryColumns(SelectItem[] queryColumns, Vector values, MetadataItem item) {
        List<String> extra = extraColumns(columnInfos, queryColumns);
        for (int i = 0; i < extra.size(); i++)
            values.set(columnInfos.length + i, item.getProperty(extra.get(i)));
    }

    /**
     * A row's values, placed by the column map, as a record by column name.
     */
    protected ColumnRecord toRecord(HashMap columnMap, Vector values) {
        ColumnRecord record = Records.newRecord();
        for (Map.Entry<String, Integer> e : ((Map<String, Integer>) columnMap).entrySet()) {
            Object value = values.get(e.getValue());
            record.set(e.getKey(), value == null ? null : value.toString());
        }
        return record;
    }
}
