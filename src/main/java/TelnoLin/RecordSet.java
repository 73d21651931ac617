package TelnoLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Records by name, in the order added; the first record added under a name (case-insensitive)
 * is the one kept.
 */
public class RecordSet<T extends ColumnRecord> {

    private final LinkedHashMap<String, T> records = new LinkedHashMap<String, T>();

    public void add(String name, T record) {
        records.putIfAbsent(name == null ? "" : name.toLowerCase(), record);
    }

    public List<T> toList() {
        return new ArrayList<T>(records.values());
    }
}
