package TelnoLin;

/**
 * An input of an operation that is missing or holds a value it doesn't accept.
 */
public class ParameterException extends ActionException {

	public ParameterException(String message) {
		super("Parameter", message);
	}
}
