/*
 * Gathers procedure arrays into one list in the order they are added. Nothing sorts on add, so
 * callers add, then call sort, then toArray.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Procedures and functions listed together, ordered as JDBC orders them: by catalog, schema and
 * name, without regard to case.
 */
class ProcedureMerger {
    private final List<ProcedureInfo> items = new ArrayList<ProcedureInfo>();

    /**
     * Duplicates are kept, and a null array throws NullPointerException in the loop.
     */
    void add(ProcedureInfo[] procedures) {
        for (ProcedureInfo p : procedures)
            items.add(p);
    }

    boolean isEmpty() {
        return items.isEmpty();
    }

    void sort() {
        items.sort(ORDER);
    }

    ProcedureInfo[] toArray() {
        return items.toArray(new ProcedureInfo[items.size()]);
    }

    /**
     * Null catalogs, schemas or names come before any string, so a null catalog sorts ahead of
     * "a".
     */
    static final Comparator<ProcedureInfo> ORDER = Comparator
            .comparing((ProcedureInfo p) -> p.getCatalog(), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
            .thenComparing(p -> p.getSchema(), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
            .thenComparing(p -> p.getName(), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
}
