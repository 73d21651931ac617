package TelnoLin;

import java.util.Hashtable;

/**
 * rsb:info: what a script is (title, description, methods, other:* attributes) and its inputs,
 * outputs and attributes (the input, output and attr elements in it). A run that asks for info
 * items gets one item for the script (info:type "summary") and one for each declaration (info:type
 * "input", "output", or "data" for attr), keyed info:name, info:datatype (xs:type),
 * info:description, info:value (each of values) and info:&lt;attribute&gt;, other:* as written.
 * In other runs it gives the inputs it declares with a default that default.
 */
public class InfoElement implements Executable {

    private final ElementNode element;

    public InfoElement(ElementNode element) {
        this.element = element;
    }

    @Override
    public void run(ScriptContext context) throws ActionException {
        if (context.isInfoMode()) {
            context.push(summary());
            for (Object c : element.getChildren())
                context.push(declaration((ElementNode) c));
            return;
        }
        ColumnRecord inputs = context.getItem("_input");
        for (Object c : element.getChildren()) {
            ElementNode d = (ElementNode) c;
            String name = d.getAttribute("name");
            String def = d.getAttribute("default");
            if (d.getLocalName().equals("input") && name != null && def != null && inputs.get(name) == null)
                inputs.set(name, def);
        }
    }

    private ColumnRecord summary() {
        ColumnRecord r = Records.newRecord();
        r.set("info:type", "summary");
        r.set("info:name", element.getAttribute("title"));
        String methods = getMethods();
        if (methods != null)
            r.set("info:methods", methods);
        copyAttributes(element, r);
        return r;
    }

    private static ColumnRecord declaration(ElementNode d) {
        ColumnRecord r = Records.newRecord();
        String type = d.getLocalName();
        r.set("info:type", type.equals("attr") ? "data" : type);
        copyAttributes(d, r);
        return r;
    }

    private static void copyAttributes(ElementNode e, ColumnRecord r) {
        for (Object o : e.attributes) {
            Attribute a = (Attribute) o;
            if (a.name.startsWith("other:"))
                r.set(a.name, a.text);
            else if (a.name.equals("values")) {
                for (String v : a.text.split(","))
                    r.set("info:value#", v.trim());
            } else
                r.set("info:" + infoName(a.name), a.text);
        }
    }

    private static String infoName(String attribute) {
        switch (attribute) {
        case "xs:type":
            return "datatype";
        case "desc":
            return "description";
        case "key":
            return "iskey";
        case "readonly":
            return "isreadonly";
        default:
            return attribute;
        }
    }

    /**
     * The methods attribute, else the methods of the script's method scripts ("GET,POST"), else
     * GET when statements stand outside any method script (they answer GET), else null.
     */
    public String getMethods() {
        String methods = element.getAttribute("methods");
        if (methods != null || element.getParent() == null)
            return methods;
        StringBuilder sb = new StringBuilder();
        boolean statements = false;
        for (Object o : element.getParent().getChildren()) {
            Object h = ((ElementNode) o).getHandler();
            if (h instanceof ScriptBlockType && ((ScriptBlockType) h).getMethods() != null)
                sb.append(sb.length() > 0 ? "," : "").append(((ScriptBlockType) h).getMethods());
            else if (h != null && h != this)
                statements = true;
        }
        return sb.length() > 0 ? sb.toString() : statements ? "GET" : null;
    }

    ScriptMetadata describe() {
        ScriptMetadata md = new ScriptMetadata();
        md.name = element.getAttribute("title");
        md.description = element.getAttribute("description") != null ? element.getAttribute("description") : element.getAttribute("desc");
        md.methods = getMethods();
        md.properties = element.getAttribute("properties");
        md.opName = findOp(element.getParent());
        md.attributes = new Hashtable<String, String>();
        for (Object o : element.attributes) {
            Attribute a = (Attribute) o;
            if (a.name.startsWith("other:"))
                md.attributes.put(a.name.substring(6), a.text);
        }
        return md;
    }

    private static String findOp(ElementNode e) {
        if (e == null)
            return null;
        for (Object o : e.getChildren()) {
            ElementNode c = (ElementNode) o;
            String op = c.getHandler() instanceof CallElement ? c.getAttribute("op") : findOp(c);
            if (op != null)
                return op;
        }
        return null;
    }
}
