package TelnoLin;

import java.util.ArrayList;

/**
 * rsb:enum: runs its elements once for each attribute of the item named by item="...", or for
 * each of the comma-separated values="..." (with substitutions), with "_attr", "_value" and
 * "_index" set in the item named by out="..." ("_enum" when absent); rsb:first only for the first.
 */
public class EnumElement implements Executable {

    private final ElementNode element;
    private final String item;
    private final ScriptExpression values;
    private final String out;

    public EnumElement(ElementNode element) throws ScriptException {
        this.element = element;
        this.item = element.getAttribute("item");
        this.values = element.getAttribute("values") == null ? null : new ScriptExpression(element.getAttribute("values"), element);
        this.out = element.getAttribute("out") == null ? "_enum" : element.getAttribute("out");
        if (item == null && values == null)
            throw new ScriptException(element.name, element.name + " needs an item or a values attribute (line " + element.lineNumber + ").", element);
    }

    @Override
    public void run(ScriptContext context) throws ActionException {
        ArrayList<String[]> entries = new ArrayList<String[]>();
        if (item != null) {
            ColumnRecord r = context.getItem(item);
            for (String n : r.getNames())
                entries.add(new String[] { n, r.get(n) });
        } else {
            for (String v : values.evaluate(context).split(","))
                entries.add(new String[] { "", v.trim() });
        }
        for (int i = 0; i < entries.size(); i++) {
            ColumnRecord e = context.getItem(out);
            e.set("_attr", entries.get(i)[0]);
            e.set("_value", entries.get(i)[1]);
            e.set("_index", String.valueOf(i + 1));
            for (Object c : new ArrayList<Object>(element.getChildren())) {
                ElementNode child = (ElementNode) c;
                if (i == 0 || !(child.getHandler() instanceof FirstTagHandler))
                    ScriptFile.run(child, context);
            }
        }
    }
}
