package TelnoLin;

import java.util.Locale;

/**
 * Culture names ("en-US", "de_DE") as Java locales.
 */
public final class CultureHelper {

    private CultureHelper() {
    }

    /**
     * An empty name gives the default locale; an unknown one fails.
     */
    public static Locale toLocale(String name) throws ActionException {
        if (name == null || name.trim().length() == 0)
            return Locale.getDefault();
        Locale locale = Locale.forLanguageTag(name.trim().replace('_', '-'));
        if (locale.getLanguage().length() == 0)
            throw new ActionException("400", "Unknown culture name: " + name);
        return locale;
    }
}
