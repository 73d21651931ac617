package TelnoLin;

import java.util.Vector;

/**
 * An element of a parsed script: its name as written (e.g. "rsb:push"), line, attributes
 * (Attribute), parent and children, and the handler that runs it (null for data elements such as
 * the input and output declarations of rsb:info). The handler and the attributes are reachable
 * under the names each handler uses for them.
 */
public class ElementNode {

    public final String name;
    public final String label;
    public final int lineNumber;
    public final ScriptFile script;
    public final Vector attributes = new Vector();
    public final Vector items = attributes;
    public Object node;
    public Object element;
    public Object instruction;
    public Object kind;
    private final String localName;
    private final boolean scriptElement;
    private final ElementNode parent;
    private final Vector children = new Vector();

    ElementNode(ScriptFile script, ElementNode parent, String name, String localName, boolean scriptElement, int lineNumber) {
        this.script = script;
        this.parent = parent;
        this.name = name;
        this.label = name;
        this.localName = localName;
        this.scriptElement = scriptElement;
        this.lineNumber = lineNumber;
        if (parent != null)
            parent.children.add(this);
    }

    void setHandler(Object handler) {
        node = element = instruction = kind = handler;
    }

    Object getHandler() {
        return node;
    }

    /**
     * Whether the element is in the script namespace (rsb:, api:, arc:), so a handler runs it.
     */
    public boolean isScriptElement() {
        return scriptElement;
    }

    public ElementNode getParent() {
        return parent;
    }

    public Vector getChildren() {
        return children;
    }

    public int childCount() {
        return children.size();
    }

    public ElementNode child(int i) {
        return (ElementNode) children.get(i);
    }

    /**
     * Takes a child out of this element's children (a handler that runs it itself).
     */
    public void unlink(ElementNode child) {
        children.remove(child);
    }

    /**
     * The name without its prefix, e.g. "push".
     */
    public String getLocalName() {
        return localName;
    }

    public String getTag() {
        return localName;
    }

    public String getElementName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * The text of the named attribute, null when the element doesn't have it.
     */
    public String getAttribute(String attributeName) {
        for (Object o : attributes) {
            Attribute a = (Attribute) o;
            if (a.name.equals(attributeName))
                return a.text;
        }
        return null;
    }
}
