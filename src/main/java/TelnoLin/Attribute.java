package TelnoLin;

/**
 * An attribute of a script element, as written: name and text.
 */
public class Attribute {

    public final String name;
    public final String text;

    public Attribute(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return text;
    }

    public String getAttributeName() {
        return name;
    }

    public String getAttributeValue() {
        return text;
    }
}
