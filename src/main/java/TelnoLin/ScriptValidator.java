package TelnoLin;

/**
 * Checks made when a script element is read.
 */
public class ScriptValidator {

    /**
     * An element that must be within another element has a parent.
     */
    public static void validate(ElementNode parent) throws ValidationException {
        if (parent == null || parent.getParent() == null)
            throw new ValidationException("script", "The element must be within a script element.", parent);
    }

    public static void checkParent(ElementNode parent) throws ScriptSyntaxException {
        if (parent == null || parent.getParent() == null)
            throw new ScriptSyntaxException("script", "The element must be within a script element.", parent);
    }
}
