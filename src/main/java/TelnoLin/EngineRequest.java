package TelnoLin;

import java.util.Hashtable;

/**
 * A request to run a script: the command and query it serves, the bound parameters, the script
 * inputs (name to String, String[] or List), the HTTP method code (0 GET, 1 POST, 2 MERGE,
 * 3 DELETE, 4 GETDELETED; -1 leaves the inputs' own "@x-http-method") and objects that the run's
 * session gets under their names (as a SessionExtension).
 */
public class EngineRequest implements SessionExtension {

    private final Object statement;
    private final ParsedQuery query;
    private final ParameterSet parameters;
    private final Hashtable inputs;
    private final int httpMethod;
    private int behavior;
    private final Hashtable<String, Object> objects = new Hashtable<String, Object>();

    private EngineRequest(Object statement, ParsedQuery query, ParameterSet parameters, Hashtable inputs, int httpMethod) {
        this.statement = statement;
        this.query = query;
        this.parameters = parameters;
        this.inputs = inputs;
        this.httpMethod = httpMethod;
    }

    /**
     * A request for the script's info items or for a run with inputs only.
     */
    public static EngineRequest create(Object statement, Hashtable inputs) {
        return new EngineRequest(statement, null, null, inputs, -1);
    }

    public static EngineRequest create(CommandContext command, ParsedQuery query, ParameterSet parameters, Hashtable inputs, int httpMethod) {
        return new EngineRequest(command, query, parameters, inputs, httpMethod);
    }

    public Object getStatement() {
        return statement;
    }

    public ParsedQuery getQuery() {
        return query;
    }

    public ParameterSet getParameters() {
        return parameters;
    }

    public Hashtable getInputs() {
        return inputs;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public int getBehavior() {
        return behavior;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    public void setObject(String name, Object value) {
        objects.put(name, value);
    }

    @Override
    public void apply(ScriptContext session) {
        for (String name : objects.keySet())
            session.setVariable(name, objects.get(name));
    }
}
