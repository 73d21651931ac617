package TelnoLin;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs scripts: it opens the contexts that script files execute in, knows the operations they call
 * and runs their jobs on its threads (the given number kept, more while all are busy).
 */
public class ScriptEngine {

    /**
     * The context made with the engine, handed out once by openFirstContext.
     */
    public ActionContext initialContext;

    final ConnectionSettings4 host;
    final String basePath;
    final OperationSet operations;
    private final ThreadPoolExecutor executor;

    public ScriptEngine(ConnectionSettings4 host, String basePath, OperationSet operations, int threads) {
        this.host = host;
        this.basePath = basePath;
        this.operations = operations == null ? new OperationSet() : operations;
        // threads are kept; a job that finds them all busy gets a thread of its own, since a job
        // waits for its reader and a queued one could wait for ever.
        this.executor = new ThreadPoolExecutor(Math.max(1, threads), Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "ScriptEngine-job");
            t.setDaemon(true);
            return t;
        });
        this.executor.allowCoreThreadTimeOut(true);
        this.initialContext = openContext();
    }

    public ActionContext openFirstContext() {
        ActionContext context = initialContext;
        return context != null ? context : openContext();
    }

    public ActionContext openContext() {
        return new ScriptCaller(new ScriptContext(this));
    }

    public OperationSet getOperations() {
        return operations;
    }

    void submit(Runnable task) {
        executor.execute(task);
    }
}
