package TelnoLin;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Helpers of rsb:cache: cache keys and files, dependency lists, and the outputs kept by key.
 */
public class CacheSupport {

    private static final Hashtable<String, byte[]> stored = new Hashtable<String, byte[]>();

    /**
     * The prefix of the cache keys of this process.
     */
    public static String getCachePrefix() {
        return "rsbcache" + ProcessHandle.current().pid();
    }

    /**
     * A cache file named relative to the temp folder, or an absolute one as is.
     */
    public static String resolvePath(ScriptContext context, String file) {
        File f = new File(file);
        return f.isAbsolute() ? f.getPath() : new File(System.getProperty("java.io.tmpdir"), file).getPath();
    }

    /**
     * The trimmed, non-empty parts of a list split at any of the separator's characters.
     */
    public static Vector split(String list, String separator) {
        return new Vector(Arrays.asList(StringUtils.split(list, true, separator)));
    }

    /**
     * Takes the lock of the thread's CacheLock on the cache file.
     */
    public static void prepareLock(ScriptContext context, String cacheFile) {
        CacheLock.current().lock(resolvePath(context, cacheFile));
    }

    static void store(String key, byte[] content) {
        stored.put(key, content);
    }
}
