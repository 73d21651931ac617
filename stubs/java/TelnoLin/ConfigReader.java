// Stand-in for the servlet-style web host that serves scripts over HTTP: its settings text reader.
package TelnoLin;

import java.util.Hashtable;

/**
 * Reads a script host's settings text: "name=value" entries separated by ";" or line breaks;
 * names are case-insensitive.
 */
public class ConfigReader {

    private final Hashtable<String, String> values = new Hashtable<String, String>();

    public ConfigReader(String settings) {
        for (String entry : settings.split("[;\r\n]")) {
            int eq = entry.indexOf('=');
            if (eq > 0)
                values.put(entry.substring(0, eq).trim().toLowerCase(), entry.substring(eq + 1).trim());
        }
    }

    public String get(String name) {
        return values.get(name.toLowerCase());
    }
}
