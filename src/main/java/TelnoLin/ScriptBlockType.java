package TelnoLin;

import java.util.ArrayList;

/**
 * rsb:script (and rsb:default in a switch): runs its elements in order. A script with a method
 * attribute ("GET", "POST,DELETE" ...) runs only for a request of one of those methods. When the
 * run asks for info items, only the script's rsb:info runs. An rsb:cache element in it may serve
 * the script's results from its cache instead.
 */
public class ScriptBlockType implements Executable {

    private final ElementNode element;
    private final String methods;

    public ScriptBlockType(ElementNode element) {
        this.element = element;
        this.methods = element.getAttribute("method");
    }

    /**
     * The methods the script runs for, null for any.
     */
    public String getMethods() {
        return methods;
    }

    public boolean runsFor(String method) {
        if (methods == null)
            return true;
        for (String m : methods.split(","))
            if (m.trim().equalsIgnoreCase(method))
                return true;
        return false;
    }

    @Override
    public void run(ScriptContext context) throws ActionException {
        if (!runsFor(context.getMethod()))
            return;
        if (context.isInfoMode()) {
            for (Object c : new ArrayList<Object>(element.getChildren()))
                if (((ElementNode) c).getHandler() instanceof InfoElement)
                    ScriptFile.run((ElementNode) c, context);
            return;
        }
        CacheHandler cache = null;
        for (Object c : element.getChildren())
            if (((ElementNode) c).getHandler() instanceof CacheHandler)
                cache = (CacheHandler) ((ElementNode) c).getHandler();
        if (cache == null) {
            ScriptFile.runChildren(element, context);
            return;
        }
        cache.applyCache(context);
        if (cache.isServed())
            return;
        Exception error = null;
        try {
            ScriptFile.runChildren(element, context);
        } catch (ActionException | RuntimeException ex) {
            error = ex;
            throw ex;
        } finally {
            cache.closeCache(context, error);
        }
    }
}
