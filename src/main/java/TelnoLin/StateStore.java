package TelnoLin;

import java.util.Hashtable;

/**
 * Objects that the operations of one script run keep for each other (an open query's iterator,
 * its metadata ...).
 */
public class StateStore {

    private final Hashtable<String, Object> values = new Hashtable<String, Object>();
    private final EngineLogger logger;

    public StateStore(EngineLogger logger) {
        this.logger = logger;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        if (logger != null)
            logger.log(5, LogCategory.ROOT.child("Engine"), "State " + name + " stored.");
        values.put(name, value);
    }

    public Object remove(String name) {
        return values.remove(name);
    }
}
