package TelnoLin;

/**
 * Applies extensions to a session, in order.
 */
public class SessionExtensions {

    public static void apply(ScriptContext session, SessionExtension[] extensions) throws ActionException {
        if (extensions != null)
            for (SessionExtension e : extensions)
                if (e != null)
                    e.apply(session);
    }
}
