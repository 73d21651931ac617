package TelnoLin;

/**
 * A procedure call resolved from its arguments: NamedProcedure when every argument has a name,
 * else UnnamedProcedure.
 */
public abstract class ProcedureDefinition {

    private final String fullName;
    private final ParameterList parameters;

    protected ProcedureDefinition(String fullName, ParameterList parameters) {
        this.fullName = fullName;
        this.parameters = parameters;
    }

    public String getFullName() {
        return fullName;
    }

    public ParameterList getParameters() {
        return parameters;
    }

    public ParameterList getInputParameters() {
        return parameters;
    }

    /**
     * The call of procedure with the given arguments.
     */
    public static ProcedureDefinition resolve(String procedure, ParameterSet arguments) {
        ParameterList list = new ParameterList();
        boolean named = true;
        for (ParameterValue arg : arguments) {
            if (arg.getName() == null) {
                named = false;
                list.add(new PositionalParameter(arg.getValue()));
            } else
                list.add(new NamedParameter(arg.getName(), arg.getValue()));
        }
        return named ? new NamedProcedure(procedure, list) : new UnnamedProcedure(procedure, list);
    }
}
