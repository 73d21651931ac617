package TelnoLin;

/**
 * An element that may serve a script's results from a cache (rsb:cache): applyCache before the
 * script's elements run, which are skipped when isServed(), and closeCache after them with their
 * error, if any.
 */
public interface CacheHandler {

    void applyCache(ScriptContext context) throws ActionException;

    boolean isServed();

    void closeCache(ScriptContext context, Exception error);
}
