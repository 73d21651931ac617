/*
 * Reads per-session options from a CoreConnection on first request and caches each result in a
 * nullable field, so later calls skip the lookup and the parsing. A null field means the option
 * has not been read yet; once set, a value is not re-read, even if the underlying setting changes.
 * Parse failures fall back to fixed defaults instead of propagating, and only getCulture declares
 * ActionException.
 */
package TelnoLin;

import java.util.Locale;

public class SessionSettings {
    private CoreConnection settings;
    private Integer verbosity;
    private Boolean queryPassthrough;
    private Boolean disableTelemetry;
    private Boolean realDb;
    private Boolean upperCaseIdentifiers;
    private Locale culture;

    /**
     * Instantiates a new SessionSettings object.
     */
    public SessionSettings(CoreConnection settings) {
        this.settings = settings;
    }

    /**
     * Get value of Verbosity setting.
     */
    public int getVerbosity() {
        // A missing or unparsable Verbosity yields 1, either through toInt's default or through
        // the catch.
        if (this.verbosity == null) {
            String verbosityStr = this.settings.getSetting("Verbosity");
            try {
                verbosity = StringUtils.toInt(verbosityStr, 1);
            } catch (ActionException e) {
                verbosity = 1;
            }
        }
        return this.verbosity.intValue();
    }


    /**
     * Get value of QueryPassthrough setting.
     */
    public boolean getQueryPassthrough() {
        if (this.queryPassthrough == null) {
            // The option's key can be renamed: QueryPassthroughAlternativeName, if set, names the
            // setting to read; otherwise "QueryPassthrough" is used.
            String qptKey = this.settings.getSettingOrDefault(SettingKey.QueryPassthroughAlternativeName, "QueryPassthrough");
            String qptStr = this.settings.getSetting(qptKey);
            try {
                this.queryPassthrough = StringUtils.toBoolean(qptStr, false);
            } catch (ActionException e) {
                this.queryPassthrough = Boolean.FALSE;
            }
        }
        return this.queryPassthrough.booleanValue();
    }

    public boolean getDisableTelemetry() {
        if (this.disableTelemetry == null) {
            String key = "DisableTelemetry";
            String telemetryStr = this.settings.getSetting(key);

            // An empty DisableTelemetry setting falls back to the system property of the same
            // name, which defaults to "false".
            if (StringUtils.isNullOrEmpty(telemetryStr)) {
                telemetryStr = StringUtils.getSystemProperty(key, "false");
            }

            try {
                disableTelemetry = StringUtils.toBoolean(telemetryStr, false);
            } catch (ActionException e) {
                this.disableTelemetry = Boolean.FALSE;
            }
        }
        return this.disableTelemetry.booleanValue();
    }

    public boolean getRealDb() {
        if (this.realDb == null) {
            // RealDB comes from Config rather than from the connection, and only "TRUE" in any
            // letter case yields true.
            String value = Config.getProperty("RealDB");
            this.realDb = StringUtils.equalsIgnoreCase(value, "TRUE");
        }
        return this.realDb.booleanValue();
    }

    public boolean getUpperCaseIdentifiers() {
        if (this.upperCaseIdentifiers == null) {
            this.upperCaseIdentifiers = this.settings.getBooleanSetting("UpperCaseIdentifiers", false);
        }
        return this.upperCaseIdentifiers.booleanValue();
    }

    public Locale getCulture() throws ActionException {

        if (this.culture == null) {
            String cultureStr = this.settings.getSetting("culture");

            if (StringUtils.isNullOrEmpty(cultureStr)) {
                cultureStr = this.settings.getSettingOrDefault(SettingKey.CultureName, (String) null);
            }

            // If toLocale returns null, the field stays null and the lookup repeats on the next
            // call.
            this.culture = CultureHelper.toLocale(cultureStr);
        }

        return this.culture;
    }

}
