package TelnoLin;

import java.util.ArrayList;

/**
 * rsb:call and rsb:push. With op="...", runs that operation with the item named by input="..."
 * ("_input" when absent) as its inputs; each item it outputs is bound to the name out="..." gives
 * ("_out" when absent). rsb:push pushes each such item to the run's output, rsb:call runs its own
 * elements for each (rsb:first only for the first). rsb:push item="..." without op pushes that
 * item ("_input" when absent).
 */
public class CallElement implements Executable {

    private final ElementNode element;
    private final boolean push;
    private final String op;
    private final String input;
    private final String out;
    private final String item;

    public CallElement(ElementNode element) throws ScriptException {
        this.element = element;
        this.push = element.getLocalName().equals("push");
        this.op = element.getAttribute("op");
        this.input = element.getAttribute("input") == null ? "_input" : element.getAttribute("input");
        this.out = element.getAttribute("out") == null ? "_out" : element.getAttribute("out");
        this.item = element.getAttribute("item") == null ? "_input" : element.getAttribute("item");
        if (!push && op == null)
            throw new ScriptException(element.name, element.name + " needs an op attribute (line " + element.lineNumber + ").", element);
    }

    @Override
    public void run(ScriptContext context) throws ActionException {
        if (op == null) {
            ColumnRecord it = context.getItem(item);
            context.push(EngineOptimizations.isEnabled(40) ? ColumnRecordFactory.copy(it) : it);
            return;
        }
        Command command = context.engine.getOperations().create(op);
        int[] count = new int[1];
        ActionContext.ItemSink sink = result -> {
            context.setItem(out, result);
            if (push)
                context.push(result);
            else
                runChildren(context, count[0]++ == 0);
        };
        command.execute(new ActionContext(context, context.variables, context.engine, context.getItem(input), sink));
    }

    private void runChildren(ScriptContext context, boolean first) throws ActionException {
        for (Object c : new ArrayList<Object>(element.getChildren())) {
            ElementNode child = (ElementNode) c;
            if (first || !(child.getHandler() instanceof FirstTagHandler))
                ScriptFile.run(child, context);
        }
    }
}
