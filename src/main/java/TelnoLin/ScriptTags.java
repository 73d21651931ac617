/*
 * Maps script element local names to handler classes and builds a handler by calling, through
 * reflection, the class's public constructor that takes the ElementNode. Lookup uses only the
 * local name, since the parser has already judged the prefix. "push" and "call" share one class,
 * as do "script" and "default".
 */
package TelnoLin;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * The script elements: each local name (in the rsb:, api: or arc: namespace) to the handler class
 * made for each such element, by its constructor taking the ElementNode.
 */
public class ScriptTags {

    /**
     * The URI matched against xmlns: declarations when ScriptFile decides whether an element is a
     * script element.
     */
    public static final String NAMESPACE = "http://www.scriptns.example/ns/rsbscript/2";
    public static final TagNames SCRIPTS = new TagNames("script", "rsb:script", "api:script", "arc:script");

    /**
     * Filled once in the static block below and only read afterwards.
     */
    private static final Hashtable<String, Class<?>> HANDLERS = new Hashtable<String, Class<?>>();

    static {
        HANDLERS.put("script", ScriptBlockType.class);
        HANDLERS.put("default", ScriptBlockType.class);
        HANDLERS.put("info", InfoElement.class);
        HANDLERS.put("set", SetStatementType.class);
        HANDLERS.put("check", CheckElement.class);
        HANDLERS.put("push", CallElement.class);
        HANDLERS.put("call", CallElement.class);
        HANDLERS.put("first", FirstTagHandler.class);
        HANDLERS.put("enum", EnumElement.class);
        HANDLERS.put("try", TryTag.class);
        HANDLERS.put("catch", Catcher.class);
        HANDLERS.put("finally", FinallyBlock.class);
        HANDLERS.put("switch", SwitchInstruction.class);
        HANDLERS.put("case", ValueMatcher.class);
        HANDLERS.put("cache", FeedCache.class);
    }

    /**
     * The handler for a script element; an unknown element is an error.
     */
    static Object create(ElementNode element) throws ActionException {
        // For "rsb:set" the local name "set" gives SetStatementType.
        Class<?> type = HANDLERS.get(element.getLocalName());
        if (type == null)
            throw new ScriptException(element.name, "Unknown element " + element.name + " (line " + element.lineNumber + ").", element);
        try {
            return type.getConstructor(ElementNode.class).newInstance(element);
        } catch (InvocationTargetException ex) {
            // The constructor's own exception: an ActionException is rethrown unchanged, keeping
            // its message, and any other becomes a ScriptException holding the cause's text.
            Throwable cause = ex.getCause();
            if (cause instanceof ActionException)
                throw (ActionException) cause;
            throw new ScriptException(element.name, String.valueOf(cause), element);
        } catch (ReflectiveOperationException ex) {
            // Reached when the class has no public constructor taking an ElementNode or cannot be
            // instantiated.
            throw new ScriptException(element.name, ex.toString(), element);
        }
    }
}
