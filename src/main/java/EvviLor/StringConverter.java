package EvviLor;

/**
 * Turns a formatter's result into the text a script gets: null becomes "".
 */
public class StringConverter {

    private static final StringConverter INSTANCE = new StringConverter();

    public static StringConverter getInstance() {
        return INSTANCE;
    }

    public String convert(String value) {
        return value == null ? "" : value;
    }
}
