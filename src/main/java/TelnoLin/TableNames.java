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
