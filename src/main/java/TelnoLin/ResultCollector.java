package TelnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items a script run pushes, in order.
 */
public class ResultCollector {

    private final List<ColumnRecord> rows = new ArrayList<ColumnRecord>();
    private String nextPage;

    public synchronized void add(ColumnRecord item) {
        rows.add(item);
    }

    /**
     * The pushed items: one record per item, keyed by its attribute names.
     */
    public synchronized List<ColumnRecord> getRows() {
        return new ArrayList<ColumnRecord>(rows);
    }

    void setNextPage(String token) {
        nextPage = token;
    }

    /**
     * The token of the next page when an operation filled a page and has more, else null.
     */
    public String getNextPage() {
        return nextPage;
    }
}
