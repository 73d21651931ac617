package TelnoLin;

/**
 * Rules on table and identifier names: the #Cache, #Deleted and #Temp suffixes of derived
 * tables, and quoted names.
 */
public final class TableNames {

    private TableNames() {
    }

    private static boolean endsWith(String table, String suffix) {
        return table != null && table.length() > suffix.length()
                && table.regionMatches(true, table.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean isCacheTable(String table) {
        return endsWith(table, "#Cache");
    }

    public static boolean isDeletedTable(String table) {
        return endsWith(table, "#Deleted");
    }

    public static boolean isTempTable(String table) {
        return endsWith(table, "#Temp");
    }

    public static boolean hasSuffix(String table) {
        return isCacheTable(table) || isDeletedTable(table) || isTempTable(table);
    }

    /**
     * Drops the quoting of an identifier ([name], "name", `name`) and a leading @ of a parameter
     * name: "[@Path]" and "@Path" give "Path".
     */
    /**
     * Whether the table is one of INFORMATION_SCHEMA (qualified by it, or its schema).
     */
    public static boolean isInfoSchema(String table) {
        return table != null && (table.equalsIgnoreCase("INFORMATION_SCHEMA")
                || table.toUpperCase(java.util.Locale.ROOT).startsWith("INFORMATION_SCHEMA."));
    }

    /**
     * Whether the table is one of the driver's system tables (sys_tables ...).
     */
    /**
     * Whether the FROM clause is one table read by name: not a query of its own, nor joined.
     */
    public static boolean isSimpleTable(SqlBuilder from) {
        return from != null && !from.isDerived() && from.getJoin() == null;
    }

    public static boolean isSystemTable(String table) {
        return table != null && TypeUtil.isSystemTableName(table);
    }

    /**
     * Whether the column is one the driver's scripts keep for themselves, such as rows@next:
     * its name holds an @.
     */
    public static boolean isSystemColumn(String column) {
        return column != null && column.indexOf('@') >= 0;
    }

    /**
     * The tables of a statement the visitor accepts, as its rewrite gives them: those of the FROM
     * clause and of the derived tables it descends into, in order.
     */
    static TableNameList<SqlBuilder> collect(ParsedStatement statement, TableVisitor visitor) {
        TableNameList<SqlBuilder> tables = new TableNameList<SqlBuilder>();
        collect(statement.getSource(), visitor, tables);
        return tables;
    }

    private static void collect(SqlBuilder from, TableVisitor visitor, TableNameList<SqlBuilder> tables) {
        for (SqlBuilder t = from; t != null; t = t.getJoin() == null ? null : t.getJoin().getSource()) {
            SqlSourceKind kind = t.isDerived() ? SqlSourceKind.NestedQuery : SqlSourceKind.SimpleTable;
            if (visitor.accept(t, kind))
                tables.add(visitor.rewrite(t, kind));
            if (t.isDerived() && visitor.descend(t, kind))
                collect(t.getSubquery().getFrom(), visitor, tables);
        }
    }

    public static String normalizeName(String name) {
        if (name == null)
            return null;
        String n = name.trim();
        if (n.length() >= 2 && ((n.startsWith("[") && n.endsWith("]")) || (n.startsWith("\"") && n.endsWith("\""))
                || (n.startsWith("`") && n.endsWith("`"))))
            n = n.substring(1, n.length() - 1);
        if (n.startsWith("@"))
            n = n.substring(1);
        return n;
    }
}
