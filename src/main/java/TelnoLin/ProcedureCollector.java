package TelnoLin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects procedures; finish puts them in the order JDBC lists them: by catalog, schema and
 * name, without regard to case.
 */
public class ProcedureCollector {

    private final List<ProcedureInfo> items = new ArrayList<ProcedureInfo>();

    public void add(ProcedureInfo procedure) {
        items.add(procedure);
    }

    public void finish() {
        Collections.sort(items, (a, b) -> {
            int c = TableList.compare(a.getCatalog(), b.getCatalog());
            if (c == 0)
                c = TableList.compare(a.getSchema(), b.getSchema());
            return c != 0 ? c : TableList.compare(a.getName(), b.getName());
        });
    }

    public List<ProcedureInfo> getItems() {
        return items;
    }
}
