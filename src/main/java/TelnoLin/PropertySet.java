/*
 * Named string and boolean properties with a setter, plus access to a PropertySource.
 */
package TelnoLin;

public interface PropertySet {

    public String getProperty(String name);

    public boolean getBooleanProperty(String name, boolean defaultValue);

    public void setProperty(String name, String value);

    public PropertySource getConfig();
}
