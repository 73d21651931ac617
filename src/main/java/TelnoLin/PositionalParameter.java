package TelnoLin;

/**
 * An argument of a procedure call given by position; it has no name.
 */
public class PositionalParameter {

    private final Object value;

    public PositionalParameter(Object value) {
        this.value = value;
    }

    public String getName() {
        return null;
    }

    public Object getValue() {
        return value;
    }
}
