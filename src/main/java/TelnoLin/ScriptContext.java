package TelnoLin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One script run: its variables (the objects operations see), its named items ("_input" holds the
 * inputs, "@x-http-method" among them), the responders that receive the items it pushes, and the
 * trace of the elements running.
 */
public class ScriptContext {

    public final RequestOptions options;
    public final Log log = new Log();
    final ScriptEngine engine;
    final Hashtable<String, Object> variables = new Hashtable<String, Object>();
    private final Hashtable<String, ColumnRecord> items = new Hashtable<String, ColumnRecord>();
    private final Vector<ResponderAdapter> responders = new Vector<ResponderAdapter>();
    private final Hashtable<String, Object> services = new Hashtable<String, Object>();
    private final Vector<Object> running = new Vector<Object>();
    private final QueryRequest query;
    private OutputStream output;
    private String label;
    private int line;
    private String method = "GET";
    private boolean infoMode;

    public ScriptContext(ScriptEngine engine) {
        this(engine, null, null, new RequestOptions());
    }

    public ScriptContext(ConnectionSettings4 host, QueryRequest request, OutputStream output, OutputStream error, RequestOptions options, int mode) {
        this(new ScriptEngine(host, null, DefaultOperations.create(), 8), request, output, options == null ? new RequestOptions() : options);
        if (error != null)
            services.put("stream:error", error);
    }

    private ScriptContext(ScriptEngine engine, QueryRequest request, OutputStream output, RequestOptions options) {
        this.engine = engine;
        this.query = request;
        this.output = output;
        this.options = options;
        services.put("file.service", new DirectoryService());
    }

    // ---- variables and items

    /**
     * Sets an object that operations see by name; null removes it.
     */
    public void setVariable(String name, Object value) {
        if (value == null)
            variables.remove(name);
        else
            variables.put(name, value);
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    /**
     * The named item, made empty when it doesn't exist yet.
     */
    public ColumnRecord getItem(String name) {
        ColumnRecord item = items.get(name);
        if (item == null) {
            item = Records.newRecord();
            items.put(name, item);
        }
        return item;
    }

    public boolean hasItem(String name) {
        return items.containsKey(name);
    }

    public void setItem(String name, ColumnRecord item) {
        items.put(name, item);
    }

    public RowItem getTable(String name) {
        return new RowItem(getItem(name));
    }

    public RowItem getDefaultTable() {
        return getTable("_input");
    }

    public QueryRequest getQuery() {
        return query;
    }

    public void addStream(String name, InputStream stream) {
        services.put(name, stream);
    }

    public void addStream(String name, OutputStream stream) {
        services.put(name, stream);
    }

    public void addService(String name, Object service) {
        services.put(name, service);
    }

    /**
     * A service of the run: "file.service" (the local file system), "language.service" (the
     * connection's records, see ConnectionContext2), or a stream added by name.
     */
    public Object getService(String name) {
        return services.get(name);
    }

    /**
     * Takes the request's method and mode from the inputs once they are applied: "@x-http-method"
     * (GET when absent) chooses the method scripts, "@info" asks for the scripts' info items.
     */
    public void prepare() {
        ColumnRecord inputs = getItem("_input");
        String m = inputs.get("@x-http-method");
        method = StringUtils.isEmpty(m) ? "GET" : m.toUpperCase();
        infoMode = !StringUtils.isEmpty(inputs.get("@info"));
        if (!responders.isEmpty())
            setVariable("pageprovider", responders.get(0));
    }

    public String getMethod() {
        return method;
    }

    public boolean isInfoMode() {
        return infoMode;
    }

    // ---- output

    public void addResponder(ResponderAdapter responder) {
        responders.add(responder);
    }

    /**
     * Hands an item to every responder.
     */
    public void push(ColumnRecord item) throws ActionException {
        for (ResponderAdapter r : responders)
            r.push(item);
    }

    public void pushRow(RowItem row) throws ActionException {
        push(ColumnRecordFactory.copy(row.record));
    }

    /**
     * The item being built for output.
     */
    public RowItem getCurrentRow() {
        return getTable("_out");
    }

    /**
     * The definition of the output's columns.
     */
    public RowItem getHeader() {
        return getTable("_header");
    }

    /**
     * The raw output stream of the run, if it has one.
     */
    public OutputStream getOutput() {
        return output;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    // ---- trace of the running elements

    public void begin(String label) {
        this.label = label;
    }

    public void enter(String label) {
        begin(label);
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void enter(Object element) {
        running.add(element);
    }

    public void push(Object element) {
        enter(element);
    }

    public void exit(Object element) {
        running.remove(element);
    }

    public void end(Object element) {
        exit(element);
    }

    public void leave(Object element) {
        exit(element);
    }

    /**
     * Logs an error passing through a running element.
     */
    public void fail(Object element, ActionException error) {
        log.error((label == null ? "" : label + (line > 0 ? " (line " + line + ")" : "") + ": ") + error.getMessage(), error);
    }

    public void onError(Object element, ActionException error) {
        fail(element, error);
    }

    public void reportError(Object element, ActionException error) {
        fail(element, error);
    }

    /**
     * The run's log: the connection's logger, when the run has one.
     */
    public class Log {
        public void error(String message, Exception ex) {
            Object logger = getVariable("logger");
            if (logger instanceof EngineLogger)
                ((EngineLogger) logger).log(3, LogCategory.ROOT.child("Script"), message + (ex == null ? "" : " " + ex));
        }
    }
}
