package TelnoLin;

/**
 * The behavior flags of a request (EngineRequest.getBehavior()).
 */
public class Behaviors {

    /**
     * Only the result's schema is asked for: operations read no rows.
     */
    public static final int SCHEMA_ONLY = 2;

    public static boolean isSet(Integer behavior) {
        return behavior != null && (behavior.intValue() & SCHEMA_ONLY) != 0;
    }
}
