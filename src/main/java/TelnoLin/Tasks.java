/*
 * Wraps the throwing task in a FutureTask, hands it to the executor and blocks the calling thread
 * on get, so the callback hears of the outcome before run returns or throws the wrapped exception.
 */
package TelnoLin;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Runs a task through an executor, waits for it, and tells the callback how it went; a failure is
 * also thrown.
 */
class Tasks {

    interface Task {
        void run() throws Exception;
    }

    interface Callback {
        void onSuccess();

        void onFailure(Exception e);
    }

    static void run(Executor executor, Task task, Callback callback) throws ActionException {
        FutureTask<Void> future = new FutureTask<Void>(() -> {
            task.run();
            return null;
        });
        executor.execute(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the InterruptedException cleared, so callers
            // further up still see it.
            Thread.currentThread().interrupt();
            callback.onFailure(e);
            throw ExceptionWrapper.wrap(e);
        } catch (ExecutionException e) {
            // A cause that is an Error rather than an Exception is not unwrapped; the
            // ExecutionException itself is reported instead.
            Exception cause = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            callback.onFailure(cause);
            throw ExceptionWrapper.wrap(cause);
        }
        callback.onSuccess();
    }
}
