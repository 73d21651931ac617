package TelnoLin;

/**
 * The settings view of an engine connection that the script data source and the session settings
 * read.
 */
public interface CoreConnection {

    Connection getConnection();

    String getSetting(String name);

    boolean getBooleanSetting(String name, boolean defaultValue);

    boolean getFlag(SettingKey key, boolean defaultValue);

    String getSettingOrDefault(SettingKey key, String defaultValue);
}
