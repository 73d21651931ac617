/*
 * Constraint of type CHECK that keeps the condition expression it was built with; the superclass
 * receives null as its second argument.
 */
package TelnoLin;

public class CheckConstraint extends Constraint {
    private Expression condition;

    public CheckConstraint(Expression condition) {
        super(ConstraintType.CHECK, null);
        this.condition = condition;
    }

    public Expression getCondition() {
        return this.condition;
    }
}
