package TelnoLin;

import java.util.Hashtable;

/**
 * What a script's rsb:info says of it: title (name), description, methods, properties, the first
 * operation it runs (opName) and its other:* attributes by name without the prefix.
 */
public class ScriptMetadata {

    public String name;
    public String description;
    public String methods;
    public String properties;
    public String opName;
    public Hashtable<String, String> attributes;

    /**
     * The methods as an attribute of the script, null when it names none.
     */
    public Attribute getMethods() {
        return methods == null ? null : new Attribute("methods", methods);
    }
}
