package TelnoLin;

/**
 * A ScriptException, under the name the tag handlers use.
 */
public class ScriptSyntaxException extends ScriptException {

	public ScriptSyntaxException(String name, String message, Object element) {
		super(name, message, element);
	}
}
