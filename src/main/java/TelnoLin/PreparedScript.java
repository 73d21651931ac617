package TelnoLin;

import java.util.Hashtable;

/**
 * A script file or a command made ready to run later in a context, with its inputs.
 */
public class PreparedScript {

    private final ScriptCaller caller;
    private final ScriptFile file;
    private final Command command;
    private final Hashtable inputs;
    private final ExecutionProperty property;

    private PreparedScript(ScriptCaller caller, ScriptFile file, Command command, Hashtable inputs, ExecutionProperty property) {
        this.caller = caller;
        this.file = file;
        this.command = command;
        this.inputs = inputs;
        this.property = property;
    }

    public static PreparedScript create(ScriptCaller caller, ScriptFile file, Object owner, Hashtable inputs, ExecutionProperty property, boolean own) {
        return new PreparedScript(caller, file, null, inputs, property);
    }

    public static PreparedScript create(ScriptCaller caller, Command command, Object owner, Hashtable inputs, ExecutionProperty property, boolean own) {
        return new PreparedScript(caller, null, command, inputs, property);
    }

    /**
     * Applies the inputs and runs; with a timeout, a run that takes longer is an error.
     */
    public void execute() throws ActionException {
        if (inputs != null)
            ConnectionSettings4.applyInputParameters(caller.getSession(), inputs);
        long start = System.currentTimeMillis();
        if (file != null)
            file.execute(caller.getSession());
        else
            caller.execute(command);
        if (property != null && property.timeout > 0 && System.currentTimeMillis() - start > property.timeout * 1000L)
            throw new ActionException("rsb:timeout", "The script ran longer than " + property.timeout + " seconds.");
    }
}
