// Stand-in for the servlet-style web host that serves scripts over HTTP: its security settings.
package TelnoLin;

import java.util.Hashtable;

/**
 * Security settings of a script host: lookup("name=value") sets a value, lookup("name") reads it;
 * mode 1 does without the managed security API.
 */
public class SecurityConfig {

    private final Hashtable<String, String> values = new Hashtable<String, String>();
    private int mode;

    public String lookup(String entry) {
        int eq = entry.indexOf('=');
        if (eq > 0) {
            String value = entry.substring(eq + 1);
            values.put(entry.substring(0, eq).toLowerCase(), value);
            return value;
        }
        return values.get(entry.toLowerCase());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
