package TelnoLin;

import java.util.Hashtable;

/**
 * Builds a context outside any script run, for code that needs one to hold objects such as the
 * connection.
 */
public class ActionContextBuilder {

    private final Hashtable<String, Object> objects = new Hashtable<String, Object>();

    public ActionContext build() {
        return new ActionContext(null, objects, null, null, null);
    }
}
