package TelnoLin;

/**
 * Where a script's cached output goes and what makes it stale: a cache key with a duration in
 * minutes, a priority and dependency files, or a cache file.
 */
public class CacheDependency {

    final String key;
    final String path;
    final int minutes;
    final String priority;
    final String dependency;
    final boolean recurse;

    public CacheDependency(String key, int minutes, String priority, String dependency, boolean recurse) {
        this.key = key;
        this.path = null;
        this.minutes = minutes;
        this.priority = priority;
        this.dependency = dependency;
        this.recurse = recurse;
    }

    public CacheDependency(String path, ScriptContext context) {
        this.key = null;
        this.path = path;
        this.minutes = -1;
        this.priority = null;
        this.dependency = null;
        this.recurse = false;
    }
}
