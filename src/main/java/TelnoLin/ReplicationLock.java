/*
 * Non-reentrant named lock, shared by every instance with the same name through a static table of
 * Waiter records. acquire takes a free Waiter at once under the global LOCK. Otherwise it waits on
 * that Waiter's monitor until release marks it available and notifies one waiting thread.
 */
package TelnoLin;

import java.util.Hashtable;

class ReplicationLock extends LockBase {

    private static final Object LOCK = new Object();

    class Waiter {
        public Object monitor;
        public boolean available;

        public Waiter() {
            this.monitor = new Object();
            this.available = true;
        }
    }

    private static final Hashtable<String, Waiter> waiters = new Hashtable<String, Waiter>();
    private String lockName;

    public ReplicationLock(String lockName) throws ActionException {
        this.lockName = lockName;
    }

    @Override
    public void acquire(int timeout) throws Exception {
        Waiter waiter;
        // Lookup and creation happen under LOCK, so two threads asking for a new name share one
        // Waiter.
        synchronized (LOCK) {
            if (waiters.containsKey(lockName)) {
                waiter = waiters.get(lockName);
            } else {
                waiter = new Waiter();
                waiters.put(lockName, waiter);
            }
            synchronized (waiter) {
                if (waiter.available) {
                    waiter.available = false;
                    return;
                }
            }
        }
        // A timeout of 0 has no deadline, since Object.wait(0) waits until notified. Otherwise the
        // remaining time shrinks on each wake; for example, 5000 ms with a wake at 2000 ms leaves
        // 3000.
        synchronized (waiter) {
            long deadline = System.currentTimeMillis() + timeout;
            int remaining = timeout;
            // Availability is re-checked because a woken thread can find the lock already taken
            // again by another acquirer.
            while (!waiter.available) {
                try {
                    waitOn(waiter, remaining);
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    // Any failure of the wait other than interruption is reported as a busy lock.
                    throw new LockException("Replicate is busy.");
                }
                if (timeout != 0 && !waiter.available) {
                    remaining = (int) (deadline - System.currentTimeMillis());
                    if (remaining <= 0) {
                        throw new LockException("Replicate is busy.");
                    }
                }
            }
            waiter.available = false;
        }
    }

    @Override
    public void release() throws Exception {
        // Takes LOCK and then the waiter's monitor, the same order as acquire's fast path. A name
        // that was never acquired has no entry, and nothing happens.
        synchronized (LOCK) {
            String lockName = this.lockName;
            if (waiters.containsKey(lockName)) {
                Waiter waiter = waiters.get(this.lockName);
                synchronized (waiter) {
                    waiter.available = true;
                    notifyWaiter(waiter);
                }
            }
        }
    }

    /**
     * Interruption is logged and rethrown, with the thread's interrupt status restored.
     */
    private static void waitOn(Object o, int timeout) throws Exception {
        try {
            o.wait(timeout);
        } catch (InterruptedException e) {
            //Interrupted
            ErrorLogger.log(e);
            Thread.currentThread().interrupt();
            throw e;
        }
    }

    /**
     * Object.notify wakes at most one thread and requires the caller to hold the monitor, which
     * release does.
     */
    private static void notifyWaiter(Object o) throws Exception {
        o.notify();
    }
}
