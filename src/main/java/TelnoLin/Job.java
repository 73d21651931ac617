/*
 * Hands a task's committed items to a reader one at a time, with the task as producer and a
 * synchronized queue between them. The first hasNext() starts the task: in mode 2 with an engine
 * it runs on an engine thread, otherwise it runs on the caller's thread to its end before any item
 * is read. In mode 2, put blocks while batchSize items wait untaken, and next() frees space and
 * notifies. Listeners hear state 1 at start and 3 at the end.
 */
package TelnoLin;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a task and hands its committed items out one at a time through hasNext()/next(). In mode 2
 * the task runs on one of the engine's threads and waits while batchSize items are not yet taken; otherwise it
 * runs to its end on the first hasNext(). State: 0 new, 1 running, 3 finished.
 */
public class Job implements ListenableJob {

    private final ActionContext parent;
    private final Command task;
    private final ColumnRecord query;
    private final List<StatusListener> listeners = new CopyOnWriteArrayList<StatusListener>();
    private final LinkedList<ColumnRecord> items = new LinkedList<ColumnRecord>();
    private int mode;
    private int batchSize = 1;
    private int timeout;
    /**
     * Volatile because getStatusRecord reads it without the lock; writes happen under the lock.
     */
    private volatile int state;
    private boolean cancelled;
    private ActionException error;
    private volatile Thread thread;

    Job(ActionContext parent, Command task, ColumnRecord query) {
        this.parent = parent;
        this.task = task;
        this.query = query;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBatchSize(int batchSize) {
        // Sizes below 1 become 1, so in mode 2 at least one item can queue before put waits.
        this.batchSize = Math.max(1, batchSize);
    }

    /**
     * The longest wait for the next item, in seconds; 0 waits without limit.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public List<StatusListener> getListeners() {
        return listeners;
    }

    public ColumnRecord getStatusRecord() {
        ColumnRecord status = Records.newRecord();
        status.set("state", String.valueOf(state));
        return status;
    }

    public boolean hasNext() throws QueryException {
        start();
        // The multiplication uses 1000L, so a large timeout can't overflow int; for example, 30
        // sets a deadline 30000 ms ahead.
        long deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
        synchronized (this) {
            while (items.isEmpty() && state != 3) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0)
                    throw new QueryException("rsb:iterator", "Timed out after " + timeout + " seconds waiting for the next item.");
                try {
                    // Waits at most one second per turn, so the deadline is checked again even
                    // without a notify.
                    wait(Math.min(wait, 1000L));
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new QueryException("rsb:iterator", "Interrupted while waiting for the next item.", ex);
                }
            }
            // Queued items come before any error, so a failed task's committed items can still be
            // read.
            if (!items.isEmpty())
                return true;
            if (error != null) {
                ActionException ex = error;
                // The error is cleared, so it is thrown once and later calls return false.
                error = null;
                throw ex instanceof QueryException ? (QueryException) ex : new QueryException(ex.getCode(), ex.getMessage(), ex);
            }
            return false;
        }
    }

    public ColumnRecord next() throws QueryException {
        // hasNext starts the job if needed and may block or throw.
        if (!hasNext())
            throw new QueryException("rsb:iterator", "The job has no more items.");
        synchronized (this) {
            ColumnRecord item = items.removeFirst();
            notifyAll();
            return item;
        }
    }

    /**
     * Stops the task at its next committed item.
     */
    public void cancel() {
        synchronized (this) {
            cancelled = true;
            notifyAll();
        }
        Thread t = thread;
        // A cancel made on the task's own thread doesn't interrupt that thread.
        if (t != null && t != Thread.currentThread())
            t.interrupt();
    }

    /**
     * Waits while batchSize items are not taken; a job whose items are not taken within the timeout
     * is cancelled.
     */
    private synchronized void put(ColumnRecord item) throws ActionException {
        long deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
        // In other modes put never waits, so a task run on the reader's thread can't block on
        // itself.
        while (!cancelled && mode == 2 && items.size() >= batchSize) {
            long wait = deadline - System.currentTimeMillis();
            try {
                // If nothing is taken within the timeout, the job is cancelled rather than leaving
                // the task waiting forever.
                if (wait <= 0)
                    cancelled = true;
                else
                    wait(Math.min(wait, 1000L));
            } catch (InterruptedException ex) {
                cancelled = true;
            }
        }
        if (cancelled)
            throw new ActionException("rsb:iterator", "The job was cancelled.");
        items.add(item);
        notifyAll();
    }

    private void start() {
        synchronized (this) {
            // The check and set happen under the lock, so the task starts once even if hasNext is
            // called concurrently.
            if (state != 0)
                return;
            state = 1;
        }
        fire(1);
        if (mode == 2 && parent.engine != null) {
            parent.engine.submit(() -> {
                thread = Thread.currentThread();
                run();
                thread = null;
                // Clears an interrupt that a late cancel may have left on the engine thread.
                Thread.interrupted();
            });
        } else {
            run();
        }
    }

    private void run() {
        try {
            task.execute(parent.child(query, this::put));
        } catch (ActionException ex) {
            synchronized (this) {
                // An error that follows a cancel is dropped, so hasNext simply ends.
                if (!cancelled)
                    error = ex;
            }
        } catch (RuntimeException ex) {
            synchronized (this) {
                error = new QueryException("rsb:job", String.valueOf(ex.getMessage() == null ? ex : ex.getMessage()), ex);
            }
        } finally {
            synchronized (this) {
                // Set in finally, so waiting readers always wake and see the end.
                state = 3;
                notifyAll();
            }
            fire(3);
        }
    }

    private void fire(int newState) {
        for (StatusListener l : listeners)
            l.onStatusChanged(newState);
    }
}
