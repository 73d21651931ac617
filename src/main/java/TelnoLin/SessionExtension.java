package TelnoLin;

/**
 * Adds objects to a script run's session before its script runs.
 */
public interface SessionExtension {

    void apply(ScriptContext session) throws ActionException;
}
