package TelnoLin;

/**
 * A ScriptException, under the name the tag handlers use.
 */
public class ValidationException extends ScriptException {

	public ValidationException(String name, String message, Object element) {
		super(name, message, element);
	}
}
