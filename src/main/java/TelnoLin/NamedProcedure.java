package TelnoLin;

/**
 * A procedure call whose arguments are all named.
 */
public class NamedProcedure extends ProcedureDefinition {

    public NamedProcedure(String fullName, ParameterList parameters) {
        super(fullName, parameters);
    }
}
