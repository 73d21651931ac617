package TelnoLin;

import java.util.Hashtable;

/**
 * What an operation runs with: the shared objects of its script run ("connection", "query",
 * "statestore", "QueryPageBuffer", "behavior" ...), its input item, a working record, and the
 * output item that set() fills and commit() hands on, one committed item at a time.
 */
public class ActionContext {

    /**
     * Receives each committed item.
     */
    interface ItemSink {
        void accept(ColumnRecord item) throws ActionException;
    }

    protected final Hashtable<String, Object> objects;
    protected final ScriptEngine engine;
    protected final ScriptContext session;
    private final ColumnRecord inputs;
    private ColumnRecord record;
    private ColumnRecord output = Records.newRecord();
    private final ItemSink sink;

    ActionContext(ScriptContext session, Hashtable<String, Object> objects, ScriptEngine engine, ColumnRecord inputs, ItemSink sink) {
        this.session = session;
        this.objects = objects;
        this.engine = engine;
        this.inputs = inputs == null ? Records.newRecord() : inputs;
        this.sink = sink;
    }

    /**
     * A context for another task in the same run: same objects, the given input item, its own
     * output going to sink.
     */
    ActionContext child(ColumnRecord inputs, ItemSink sink) {
        return new ActionContext(session, objects, engine, inputs, sink);
    }

    // ---- shared objects

    public Object getObject(String name) {
        return name == null ? null : objects.get(name);
    }

    public Object getOption(String name) {
        return getObject(name);
    }

    public Object getAttribute(String name) {
        return getObject(name);
    }

    public Object get(String name) {
        return getObject(name);
    }

    /**
     * A shared object, else the input of that name.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String name) {
        Object value = getObject(name);
        return (T) (value != null ? value : getProperty(name));
    }

    /**
     * Sets a shared object; null removes it.
     */
    public void set(String name, Object value) {
        if (value == null)
            objects.remove(name);
        else
            objects.put(name, value);
    }

    /**
     * A service of the script run, such as "language.service" (see ScriptContext.getService).
     */
    public Object getService(String name) {
        return session == null ? null : session.getService(name);
    }

    // ---- inputs and records

    /**
     * An input of the operation, null if unset.
     */
    public String getProperty(String name) {
        return inputs.get(name);
    }

    public String getParameter(String name) {
        return getProperty(name);
    }

    /**
     * The operation's input item.
     */
    public ColumnRecord getInputs() {
        return inputs;
    }

    public ColumnRecord getProperties() {
        return inputs;
    }

    /**
     * The location the operation works on: its input item (URI and the other location inputs).
     */
    public ColumnRecord getLocation() {
        return inputs;
    }

    /**
     * The operation's working record: a copy of its inputs, taken when first asked for, that it
     * may change; never null.
     */
    public ColumnRecord getRecord() {
        if (record == null)
            record = ColumnRecordFactory.copy(inputs);
        return record;
    }

    public ColumnRecord getColumn() {
        return getRecord();
    }

    public ColumnRecord getParameters() {
        return getRecord();
    }

    // ---- output

    /**
     * Sets an attribute of the output item.
     */
    public void set(String name, String value) {
        output.set(name, value);
    }

    /**
     * Hands on the output item with the attributes set since the previous commit.
     */
    public void commit() throws ActionException {
        ColumnRecord item = output;
        output = Records.newRecord();
        if (sink != null)
            sink.accept(item);
    }

    /**
     * commit(), failing with a QueryException.
     */
    public void commitRow() throws QueryException {
        try {
            commit();
        } catch (ActionException ex) {
            throw ex instanceof QueryException ? (QueryException) ex : ExceptionWrapper.wrap(ex);
        }
    }

    // ---- running other work

    public void execute(Command command) throws ActionException {
        command.execute(this);
    }

    /**
     * Runs a command with the given record as its inputs; its items go where this context's go.
     */
    public void execute(Command command, ColumnRecord record) throws ActionException {
        command.execute(child(record, sink));
    }

    /**
     * Runs a command with the given record as its inputs; each item it commits goes to callback.
     */
    public void execute(Command command, ColumnRecord record, ExecutionCallback callback) throws ActionException {
        command.execute(child(record, callback::onResult));
    }

    /**
     * Runs a command with the given record as its inputs and returns the items it commits.
     */
    public ColumnRecord[] executeAll(Command command, ColumnRecord record) throws ActionException {
        java.util.List<ColumnRecord> items = new java.util.ArrayList<ColumnRecord>();
        command.execute(child(record, items::add));
        return items.toArray(new ColumnRecord[0]);
    }

    /**
     * A new, empty record for a result.
     */
    public ColumnRecord createResult() {
        return Records.newRecord();
    }

    /**
     * The values the connection keeps from one call to the next (Connection.getAttributes).
     */
    public AttributeMap getAttributes() {
        return ((Connection) getObject("connection")).getAttributes();
    }

    /**
     * Makes the credentials that the "credentialstoken" attribute holds ("name=value;...") the
     * connection's own, for the requests that follow.
     */
    public void switchContext() {
        Connection connection = (Connection) getObject("connection");
        Object token = connection.getAttributes().get("credentialstoken");
        for (String pair : token == null ? new String[0] : token.toString().split(";"))
            if (pair.indexOf('=') > 0)
                connection.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }

    /**
     * A job that runs task with query as its inputs and hands its committed items out through
     * Job.next().
     */
    public Job createJob(Command task, ColumnRecord query) {
        return new Job(this, task, query);
    }

    /**
     * Runs the script file at path in this context's script run.
     */
    public void executeFile(String path) throws ActionException {
        ScriptFile file = new ScriptFile(path);
        file.open();
        file.execute(session);
    }
}
