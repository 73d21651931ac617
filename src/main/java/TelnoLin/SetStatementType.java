package TelnoLin;

/**
 * rsb:set attr="name" value="...": sets an attribute of an item to the value with its
 * substitutions made. The item is the one named by item="...", or by the attr's part before the
 * first "." when that names an item, else "_input".
 */
public class SetStatementType implements Executable {

    private final ElementNode element;
    private final String attr;
    private final ScriptExpression value;

    public SetStatementType(ElementNode element) throws ScriptException {
        this.element = element;
        this.attr = element.getAttribute("attr");
        if (attr == null)
            throw new ScriptException(element.name, element.name + " needs an attr attribute (line " + element.lineNumber + ").", element);
        String v = element.getAttribute("value");
        this.value = new ScriptExpression(v == null ? "" : v, element);
    }

    @Override
    public void run(ScriptContext context) throws ActionException {
        String item = element.getAttribute("item");
        String name = attr;
        int dot = attr.indexOf('.');
        if (item == null && dot > 0 && context.hasItem(attr.substring(0, dot))) {
            item = attr.substring(0, dot);
            name = attr.substring(dot + 1);
        }
        context.getItem(item == null ? "_input" : item).set(name, value.evaluate(context));
    }
}
