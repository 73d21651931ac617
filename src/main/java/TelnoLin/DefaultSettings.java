/*
 * Settings with a fixed capacity of 384 and header size 0x68, applied before the shared
 * initialize() step runs.
 */
package TelnoLin;

public class DefaultSettings extends SettingsBase {
    
    public DefaultSettings() {
        capacity = 384;
        headerSize = 0x68;
        initialize();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Clones by building a fresh instance and copying state with copyTo rather than calling
        // super.clone.
        DefaultSettings settings = new DefaultSettings();
        copyTo(settings);
        return settings;
    }
}
