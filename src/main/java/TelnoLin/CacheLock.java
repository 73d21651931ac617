package TelnoLin;

import java.util.Vector;

/**
 * The cache files a thread holds while it rebuilds them, when the thread keeps such a lock.
 */
public class CacheLock {

    private static final ThreadLocal<CacheLock> CURRENT = new ThreadLocal<CacheLock>();
    private final Vector<String> files = new Vector<String>();

    public static CacheLock current() {
        return CURRENT.get();
    }

    public static CacheLock begin() {
        CacheLock lock = new CacheLock();
        CURRENT.set(lock);
        return lock;
    }

    public void lock(String file) {
        if (!files.contains(file))
            files.add(file);
    }

    public boolean holds(String file) {
        return files.contains(file);
    }

    public void end() {
        files.clear();
        CURRENT.remove();
    }
}
