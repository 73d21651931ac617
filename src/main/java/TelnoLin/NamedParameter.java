package TelnoLin;

/**
 * An argument of a procedure call given by name (EXEC p @Name = value).
 */
public class NamedParameter {

    private final String name;
    private final Object value;

    public NamedParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
