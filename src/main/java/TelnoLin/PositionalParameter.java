package TelnoLin;

/**
 * An argument of a procedure call given by position; it has no name.
 */
public class PositionalParameter extends ParameterValue {

    public PositionalParameter(Object value) {
        super(null, value);
    }
}
