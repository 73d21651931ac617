package TelnoLin;

/**
 * A ScriptException, under the name the tag handlers use (TryTag's, within ElementVisitor's).
 */
public class ElementException extends ValidationException {

	public ElementException(String name, String message, Object element) {
		super(name, message, element);
	}
}
