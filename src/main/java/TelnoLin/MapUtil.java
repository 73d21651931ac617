package TelnoLin;

import java.util.Map;

/**
 * Map lookups by name: the exact key, else the first key equal to it ignoring case.
 */
public class MapUtil {

    public static Object getValue(Map map, String name) {
        Object value = map.get(name);
        if (value == null && name != null)
            for (Object key : map.keySet())
                if (key instanceof String && name.equalsIgnoreCase((String) key))
                    return map.get(key);
        return value;
    }
}
