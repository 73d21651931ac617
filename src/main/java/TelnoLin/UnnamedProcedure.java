package TelnoLin;

/**
 * A procedure call with arguments given by position.
 */
public class UnnamedProcedure extends ProcedureDefinition {

    public UnnamedProcedure(String fullName, ParameterList parameters) {
        super(fullName, parameters);
    }
}
