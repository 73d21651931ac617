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
}
