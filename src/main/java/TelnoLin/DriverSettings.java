package TelnoLin;

import java.util.EnumMap;

/**
 * Values of the driver's own settings (SettingKey). An unset key reads as the caller's default.
 * current holds the values of this driver: one catalog and one schema, no connection pooling.
 */
public class DriverSettings {

    public static final DriverSettings current = new DriverSettings();

    static {
        current.set(SettingKey.SupportsMultipleCatalogs, Boolean.FALSE);
        current.set(SettingKey.SupportsMultipleSchemas, Boolean.FALSE);
        current.set(SettingKey.UseConnectionPooling, Boolean.FALSE);
        current.set(SettingKey.MaxKeyColumnSize, Integer.valueOf(255));
    }

    private final EnumMap<SettingKey, Object> values = new EnumMap<SettingKey, Object>(SettingKey.class);

    public synchronized void set(SettingKey key, Object value) {
        if (value == null)
            values.remove(key);
        else
            values.put(key, value);
    }

    public synchronized Object getValue(SettingKey key) {
        return values.get(key);
    }

    public boolean isSet(SettingKey key) {
        return getValue(key) != null;
    }

    /**
     * A Boolean value is taken as is; any other value is parsed from its text.
     */
    public boolean getBooleanSetting(SettingKey key, boolean defaultValue) {
        Object value = getValue(key);
        if (value == null)
            return defaultValue;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        String text = value.toString().trim();
        if (text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes"))
            return true;
        if (text.equalsIgnoreCase("false") || text.equals("0") || text.equalsIgnoreCase("no"))
            return false;
        return defaultValue;
    }

    public int getIntSetting(SettingKey key, int defaultValue) {
        Object value = getValue(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Unset reads as 0.
     */
    public int getIntSetting(SettingKey key) {
        return getIntSetting(key, 0);
    }

    /**
     * A String[] is returned as is, a text is split at commas; unset gives an empty array.
     */
    public String[] getList(SettingKey key) {
        Object value = getValue(key);
        if (value == null)
            return new String[0];
        if (value instanceof String[])
            return (String[]) value;
        String[] parts = value.toString().split(",");
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].trim();
        return parts;
    }
}
