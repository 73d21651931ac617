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

    public void lock(String file) {
        if (!files.contains(file))
            files.add(file);
    }
}
