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
