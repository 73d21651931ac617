package TelnoLin;

/**
 * The names one script element goes by: the bare name and its rsb:, api: and arc: forms.
 */
public class TagNames {

    private final String[] names;

    public TagNames(String... names) {
        this.names = names;
    }

    /**
     * The element's name as written.
     */
    public String nameOf(ElementNode element) {
        return element.name;
    }

    public String resolveName(ElementNode element) {
        return nameOf(element);
    }

    public boolean contains(String name) {
        for (String n : names)
            if (n.equals(name))
                return true;
        return false;
    }

    /**
     * Another element's name with the prefix of tagName: format("rsb:try", "script") gives
     * "rsb:script".
     */
    public static String format(String tagName, String name) {
        int colon = tagName == null ? -1 : tagName.indexOf(':');
        return colon < 0 ? name : tagName.substring(0, colon + 1) + name;
    }

    public static String qualify(String tagName, String name) {
        return format(tagName, name);
    }
}
