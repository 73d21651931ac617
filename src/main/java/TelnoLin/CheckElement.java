/*
 * Runs an element's children only when the item attribute its attr names has a non-empty value at
 * run time.
 */
package TelnoLin;

/**
 * rsb:check attr="item.attr": runs its elements only when that attribute has a value (not empty).
 */
public class CheckElement implements Executable {

    private final ElementNode element;
    private final String attr;

    public CheckElement(ElementNode element) throws ScriptException {
        this.element = element;
        this.attr = element.getAttribute("attr");
        // A missing attr fails when the script is built, with the element's line number, not later
        // when it runs.
        if (attr == null)
            throw new ScriptException(element.name, element.name + " needs an attr attribute (line " + element.lineNumber + ").", element);
    }

    @Override
    public void run(ScriptContext context) throws ActionException {
        String value = ScriptExpression.valueOf(attr, context);
        // A null or empty value skips the children; no error is raised.
        if (value != null && !value.isEmpty())
            ScriptFile.runChildren(element, context);
    }
}
