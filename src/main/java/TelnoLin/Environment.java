package TelnoLin;

/**
 * The script run going on in this thread, for formatters that evaluate expressions in it.
 */
public class Environment {

    private static final ThreadLocal<ScriptContext> CURRENT = new ThreadLocal<ScriptContext>();

    public static ScriptContext current() {
        return CURRENT.get();
    }

    /**
     * Makes context the current run and returns the one it replaces.
     */
    static ScriptContext enter(ScriptContext context) {
        ScriptContext previous = CURRENT.get();
        CURRENT.set(context);
        return previous;
    }
}
