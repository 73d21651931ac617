package TelnoLin;

import java.util.Hashtable;

/**
 * The operations a script engine knows: op name (case-insensitive) to the Command class that a new
 * instance is made of for each run.
 */
public class OperationSet {

    private final Hashtable<String, Class<? extends Command>> operations = new Hashtable<String, Class<? extends Command>>();

    public void add(String name, Class<? extends Command> type) {
        operations.put(name.toLowerCase(), type);
    }

    public boolean contains(String name) {
        return name != null && operations.containsKey(name.toLowerCase());
    }

    /**
     * A new instance of the named operation; an unknown name is an error.
     */
    public Command create(String name) throws ActionException {
        Class<? extends Command> type = name == null ? null : operations.get(name.toLowerCase());
        if (type == null)
            throw new ActionException("rsb:op", "Unknown operation '" + name + "'.");
        try {
            java.lang.reflect.Constructor<? extends Command> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception ex) {
            throw new ActionException("rsb:op", "Cannot create operation '" + name + "': " + ex, ex);
        }
    }
}
