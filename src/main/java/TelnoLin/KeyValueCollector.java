/*
 * Gathers a record's non-empty values into a flat list that alternates name and value, skipping
 * empty or excluded names.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class KeyValueCollector {
  private final String[] excludedKeys;

  public KeyValueCollector(String[] forbiddenKeys) {
    this.excludedKeys = forbiddenKeys;
  }

  public List<String> collectPairs(ColumnRecord instance) throws ActionException {
    ArrayList<String> collector = new ArrayList(30);
    if (instance.hasTable()) {
      // Names come from the table's keys when a table exists, else from getNames; with a table,
      // the order is the map's key order.
      for (String key : (Set<String>) instance.getTable().keySet()) {
        addPair(collector, instance, key, this.excludedKeys);
      }
    } else {
      String[] keys = instance.getNames();

      for(int i = 0; i < keys.length; ++i) {
        addPair(collector, instance, keys[i], this.excludedKeys);
      }
    }

    // For example, fields a=1 and b=2 give [a, 1, b, 2]. When nothing qualifies the result is
    // null, not an empty list.
    if (collector.size() > 0) {
      return collector;
    } else {
      return null;
    }
  }

  private static void addPair(List<String> collector, ColumnRecord instance, String name, String[] exclTokens) throws ActionException {
    if (!StringUtils.isEmpty(name) && !StringUtils.contains(exclTokens, name)) {
      // Only the value at index 0 for each name is collected, and an empty value drops the name
      // too.
      String value = instance.getValue(name, 0);
      if (!StringUtils.isEmpty(value)) {
        collector.add(name);
        collector.add(value);
      }
    }

  }
}
