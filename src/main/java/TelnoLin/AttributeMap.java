package TelnoLin;

import java.util.HashMap;

/**
 * Named values that a connection keeps from one call to the next, such as the metadata of the
 * table a query reads ("metadata").
 */
public class AttributeMap extends HashMap<String, Object> {

    public void set(String name, Object value) {
        put(name, value);
    }
}
