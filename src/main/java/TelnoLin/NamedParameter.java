package TelnoLin;

/**
 * An argument of a procedure call given by name (EXEC p @Name = value).
 */
public class NamedParameter extends ParameterValue {

    public NamedParameter(String name, Object value) {
        super(name, value);
    }
}
