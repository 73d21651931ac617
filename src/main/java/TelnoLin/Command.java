package TelnoLin;

/**
 * An operation that scripts run by name (rsb:push op="..." / rsb:call op="..."); see OperationSet.
 */
public interface Command {

    /**
     * Runs the operation: it reads its inputs from the context and outputs items by setting
     * attributes and committing them.
     */
    void execute(ActionContext context) throws ActionException;

    /**
     * The operation's name.
     */
    String getName();

    /**
     * A description of the operation; by default its name.
     */
    default String getDescription() {
        return getName();
    }
}
