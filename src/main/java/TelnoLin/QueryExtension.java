package TelnoLin;

/**
 * Gives a session the query it runs for: its statement ("query"), the bound parameters
 * ("parameters") and the behavior flags ("behavior").
 */
public class QueryExtension implements SessionExtension {

    private final Statement query;
    private final ParameterSet parameters;
    private final int behavior;

    public QueryExtension(Statement query, ParameterSet parameters, int behavior) {
        this.query = query;
        this.parameters = parameters;
        this.behavior = behavior;
    }

    @Override
    public void apply(ScriptContext session) {
        session.setVariable("query", query);
        session.setVariable("parameters", parameters);
        session.setVariable("behavior", Integer.valueOf(behavior));
    }
}
