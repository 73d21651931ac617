/*
 * Evaluates the value attribute once, then walks the children in order: the first case whose
 * matcher accepts the text runs and ends the switch, and a default child runs only when no case
 * matched.
 */
package TelnoLin;

import java.util.ArrayList;

/**
 * rsb:switch value="...": runs the first rsb:case in it whose value matches, else its
 * rsb:default.
 */
public class SwitchInstruction implements Executable {

    static final TagNames SWITCH_ELEMENT = new TagNames("switch", "rsb:switch", "api:switch", "arc:switch");

    private final ElementNode element;
    private final ScriptExpression value;

    /**
     * The value attribute is required; without it construction fails with a ScriptException naming
     * the element's line.
     */
    public SwitchInstruction(ElementNode element) throws ScriptException {
        this.element = element;
        if (element.getAttribute("value") == null)
            throw new ScriptException(element.name, element.name + " needs a value attribute (line " + element.lineNumber + ").", element);
        this.value = new ScriptExpression(element.getAttribute("value"), element);
    }

    @Override
    public void run(ScriptContext context) throws ActionException {
        String test = value.evaluate(context);
        ElementNode fallback = null;
        // Iterates over a copy, so a case that changes the element's children does not disturb
        // this loop.
        for (Object c : new ArrayList<Object>(element.getChildren())) {
            ElementNode child = (ElementNode) c;
            if (child.getHandler() instanceof ValueMatcher) {
                if (((ValueMatcher) child.getHandler()).matches(test, context)) {
                    ScriptFile.run(child, context);
                    return;
                }
            } else if (child.getLocalName().equals("default")) {
                // A default may sit anywhere among the cases; if several appear, the last one
                // wins.
                fallback = child;
            }
        }
        if (fallback != null)
            ScriptFile.run(fallback, context);
    }
}
