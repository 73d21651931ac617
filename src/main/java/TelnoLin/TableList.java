package TelnoLin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects tables; finish puts them in the order JDBC lists them: by type, catalog, schema and
 * name, without regard to case.
 */
public class TableList {

    private final List<TableInfo> items = new ArrayList<TableInfo>();

    public void add(TableInfo table) {
        items.add(table);
    }

    public void finish() {
        Collections.sort(items, (a, b) -> {
            int c = compare(a.getType(), b.getType());
            if (c == 0)
                c = compare(a.getCatalog(), b.getCatalog());
            if (c == 0)
                c = compare(a.getSchema(), b.getSchema());
            return c != 0 ? c : compare(a.getName(), b.getName());
        });
    }

    static int compare(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    public List<TableInfo> getItems() {
        return items;
    }

    public TableInfo[] getResults() {
        return items.toArray(new TableInfo[items.size()]);
    }

    public int size() {
        return items.size();
    }

    public TableInfo get(int index) {
        return items.get(index);
    }

    /**
     * Whether a table called name (without regard to case) is among them.
     */
    public boolean containsTable(String name) {
        return getTableProperties(name) != null;
    }

    /**
     * The table called name (without regard to case), null when none is; its attributes are its
     * properties.
     */
    public TableInfo getTableProperties(String name) {
        for (TableInfo t : items)
            if (t.getTable().equalsIgnoreCase(name))
                return t;
        return null;
    }

    /**
     * An attribute of the table called name; null when either is missing.
     */
    public String getTableProperty(String name, String attribute) {
        TableInfo t = getTableProperties(name);
        return t == null ? null : t.getProperty(attribute);
    }
}
