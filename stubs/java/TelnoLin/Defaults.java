// Stand-in for the servlet-style web host that serves scripts over HTTP: its default settings (Java system properties).
package TelnoLin;

/**
 * Default script host settings: the Java system property of the same name.
 */
public class Defaults {

    public static String getDefault(String name) {
        return System.getProperty(name);
    }
}
