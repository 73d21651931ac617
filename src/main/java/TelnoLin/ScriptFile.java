/*
 * Reads script text, from the file at path by open or given directly to load, and parses it with
 * SAX into an ElementNode tree under a "#document" root. It then gives each script element a
 * handler from ScriptTags.create. execute first re-reads the file when its modification time
 * differs from the one recorded, then puts the context in place through Environment.enter and runs
 * the root's children in order. getMetadata searches the root's children, and the children of
 * top-level script blocks, for an InfoElement.
 */
package TelnoLin;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parsed script (.rsd or .rsb): the tree of its elements under a document node, each script
 * element with its handler. A file opened from a path is read again before it runs when it
 * changed on disk (trackChanges).
 */
public class ScriptFile {

    public String path;
    public boolean trackChanges = true;
    /**
     * The script's metadata holder (getMetadata()): the file itself.
     */
    public final ScriptFile holder = this;
    /**
     * The document node; its children are the script's top elements.
     */
    public ElementNode tree;
    private String directory;
    private String name;
    /**
     * The file's lastModified at the last open; execute compares the file's current time against
     * it.
     */
    private long modified;

    public ScriptFile(String path) {
        this.path = path;
    }

    /**
     * Reads and parses the file at path.
     */
    public void open() throws ActionException {
        File f = new File(path);
        String text;
        try {
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new ActionException("rsb", "Cannot read the script '" + path + "': " + ex.getMessage(), ex);
        }
        // Set before parsing, so if load throws, tree keeps the previous parse and execute will
        // not re-read until the file's time changes again.
        modified = f.lastModified();
        load(f.getParent(), f.getName(), text, null, null);
    }

    /**
     * Parses script text; directory and name tell where it comes from.
     */
    public void load(String directory, String name, String text, Object options, Object owner) throws ActionException {
        this.directory = directory;
        this.name = name;
        ElementNode root = new ElementNode(this, null, "#document", "#document", false, 0);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespace awareness qName keeps its prefix as written, and TreeBuilder
            // resolves xmlns: prefixes itself.
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(new InputSource(new StringReader(text)), new TreeBuilder(root));
        } catch (SAXParseException ex) {
            throw new ActionException("rsb", "The script '" + name + "' is not valid: " + ex.getMessage() + " (line " + ex.getLineNumber() + ").", ex);
        } catch (Exception ex) {
            throw new ActionException("rsb", "The script '" + name + "' is not valid: " + ex.getMessage(), ex);
        }
        // Handlers are bound before tree is replaced, so a handler that fails to build leaves the
        // previous tree in use.
        bind(root);
        this.tree = root;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs the script's elements in the session.
     */
    public void execute(ScriptContext context) throws ActionException {
        if (trackChanges && path != null && new File(path).lastModified() != modified)
            open();
        // enter returns the context it replaces; the finally puts it back even when a handler
        // throws.
        ScriptContext previous = Environment.enter(context);
        try {
            runChildren(tree, context);
        } finally {
            Environment.enter(previous);
        }
    }

    /**
     * What the script's rsb:info says of it, null when it has none.
     */
    public ScriptMetadata getMetadata() {
        InfoElement info = findInfo(tree);
        return info == null ? null : info.describe();
    }

    public ScriptMetadata getScriptInfo() {
        return getMetadata();
    }

    private static InfoElement findInfo(ElementNode node) {
        for (int i = 0; i < node.childCount(); i++) {
            ElementNode c = node.child(i);
            if (c.getHandler() instanceof InfoElement)
                return (InfoElement) c.getHandler();
            // Only the root's own script-block children are searched into, one level deep;
            // getParent() is null only at the root.
            if (c.getHandler() instanceof ScriptBlockType && node.getParent() == null) {
                InfoElement info = findInfo(c);
                if (info != null)
                    return info;
            }
        }
        return null;
    }

    // ---- running

    static void run(ElementNode element, ScriptContext context) throws ActionException {
        Object handler = element.getHandler();
        if (handler instanceof Executable) {
            // The line is set before the handler runs, so anything it reports carries this
            // element's line.
            context.setLine(element.lineNumber);
            ((Executable) handler).run(context);
        }
    }

    static void runChildren(ElementNode element, ScriptContext context) throws ActionException {
        // Iterating a copy keeps the loop intact if a handler changes the children list while
        // running.
        for (Object c : new ArrayList<Object>(element.getChildren()))
            run((ElementNode) c, context);
    }

    // ---- building

    /**
     * Makes the handlers top down; a handler that visits its children (ElementVisitor) sees each
     * child once the child's handler is made.
     */
    private static void bind(ElementNode element) throws ActionException {
        for (Object o : new ArrayList<Object>(element.getChildren())) {
            ElementNode child = (ElementNode) o;
            // Non-script elements keep no handler and do nothing when run, but their children are
            // still bound.
            if (child.isScriptElement())
                child.setHandler(ScriptTags.create(child));
            bind(child);
            if (element.getHandler() instanceof ElementVisitor)
                ((ElementVisitor) element.getHandler()).visit(child);
        }
    }

    private class TreeBuilder extends DefaultHandler {
        private ElementNode current;
        private Locator locator;
        /**
         * One prefix-to-URI map per open element; each starts as a copy of its parent's, so an
         * inner xmlns: declaration shadows an outer one only within its element.
         */
        private final ArrayList<Hashtable<String, String>> scopes = new ArrayList<Hashtable<String, String>>();

        TreeBuilder(ElementNode root) {
            this.current = root;
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            Hashtable<String, String> scope = scopes.isEmpty() ? new Hashtable<String, String>() : new Hashtable<String, String>(scopes.get(scopes.size() - 1));
            // Only xmlns:p declarations are recorded, p being the text after the 6 characters of
            // "xmlns:"; a default xmlns is not, so an unprefixed element is never scripted.
            for (int i = 0; i < attrs.getLength(); i++)
                if (attrs.getQName(i).startsWith("xmlns:"))
                    scope.put(attrs.getQName(i).substring(6), attrs.getValue(i));
            scopes.add(scope);
            int colon = qName.indexOf(':');
            String prefix = colon < 0 ? "" : qName.substring(0, colon);
            // A prefix bound to NAMESPACE counts, and rsb, api and arc count even when undeclared;
            // for "rsb:set", colon is 3, the prefix "rsb" and the local name "set".
            boolean scripted = ScriptTags.NAMESPACE.equals(scope.get(prefix)) || prefix.equals("rsb") || prefix.equals("api") || prefix.equals("arc");
            ElementNode node = new ElementNode(ScriptFile.this, current, qName, qName.substring(colon + 1), scripted, locator == null ? 0 : locator.getLineNumber());
            for (int i = 0; i < attrs.getLength(); i++)
                if (!attrs.getQName(i).startsWith("xmlns"))
                    node.attributes.add(new Attribute(attrs.getQName(i), attrs.getValue(i)));
            current = node;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Pops this element's scope and steps back to the parent, matching the push in
            // startElement.
            scopes.remove(scopes.size() - 1);
            current = current.getParent();
        }
    }
}
