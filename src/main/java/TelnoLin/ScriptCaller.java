package TelnoLin;

/**
 * The context of a whole script run: its objects are the session's variables, its input item is
 * the session's "_input", and its committed items go to the session's responders.
 */
public class ScriptCaller extends ActionContext {

    public ScriptCaller(ScriptContext session) {
        super(session, session.variables, session.engine, session.getItem("_input"), session::push);
    }

    public ScriptContext getSession() {
        return session;
    }
}
