package TelnoLin;

/**
 * The procedure a call names, as written and as resolved from the call's arguments (null when
 * the arguments can't be computed).
 */
public class ProcedureName {

    private final String rawName;
    private final ExecutionPlan plan;

    public ProcedureName(String rawName, ExecutionPlan plan) {
        this.rawName = rawName;
        this.plan = plan;
    }

    public String getRawName() {
        return rawName;
    }

    public ProcedureDefinition getResolved() {
        try {
            return plan == null ? null : ProcedureDefinition.resolve(rawName, plan.getArguments());
        } catch (ActionException e) {
            return null;
        }
    }
}
