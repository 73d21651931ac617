package TelnoLin;

/**
 * An error in a script element, found while the element is read: the element's name, the message
 * and the element itself.
 */
public class ScriptException extends ActionException {

	private final Object element;

	public ScriptException(String name, String message, Object element) {
		super(name, message);
		this.element = element;
	}

	/**
	 * The script element the error was found in.
	 */
	public Object getElement() {
		return element;
	}
}
