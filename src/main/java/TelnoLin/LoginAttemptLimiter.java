package TelnoLin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Limits the number of attempts recorded for a key within a period.
 */
public class LoginAttemptLimiter
{
    static class LockoutEntry
    {
        public String key;
        public long expiry;

        public LockoutEntry(String key, long delta)
        {
            this.key = key;
            this.expiry = System.currentTimeMillis() + delta;
        }

        public boolean isExpired()
        {
            return expiry < System.currentTimeMillis();
        }
    }

    private CountingFilter filter; // Filter used to store previous attempts
    private Hashtable<String, LockoutEntry> entries = new Hashtable<String, LockoutEntry>();
    private final Object lock = new Object(); // Sync object for performing checks
    private long lastReset; // Time when filter was last reset
    private long cleanupDue; // Time when cleanup is due

    public LoginAttemptLimiter()
    {
        this.resetFilter();
        this.cleanupDue = System.currentTimeMillis() + (60 * 1000);
    }

    /**
     * Records an attempt for the given key. Returns "true" once the threshold
     * of attempts has been reached, and "false" otherwise.
     */
    public boolean recordAttempt(String key)
    {
        synchronized (lock)
        {
            // The filter is replaced wholesale every 3 minutes. Counts therefore cover only the
            // time since the last reset, not a sliding window.
            if (isResetDue()) this.resetFilter();
            if (isCleanupDue()) this.purgeExpired();

            this.filter.add(key);

            // Every attempt at or beyond the fifth returns true and restarts the 10-minute expiry
            // for the key.
            if (this.filter.count(key) >= 5)
            {
                // An existing entry for the same key is replaced.
                this.entries.put(key,
                        new LockoutEntry(key, (10 * 60 * 1000)));
                return true;
            }
            return false;
        }
    }

    /**
     * Whether the key reached the threshold within the last 10 minutes.
     */
    public boolean isLocked(String key)
    {
        synchronized (lock)
        {
            LockoutEntry entry = this.entries.get(key);
            return entry != null && !entry.isExpired();
        }
    }

    private boolean isCleanupDue()
    {
        return this.cleanupDue < System.currentTimeMillis();
    }

    private boolean isResetDue()
    {
        return (this.lastReset + (3 * 60 * 1000))
                < System.currentTimeMillis();
    }

    private void purgeExpired()
    {
        // Keys are collected first and removed only after the enumeration finishes.
        Vector<String> expired = new Vector<String>();

        Enumeration<String> keys = this.entries.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            if (this.entries.get(key).isExpired())
            {
                expired.add(key);
            }
        }

        for (String key : expired)
        {
            this.entries.remove(key);
        }
    }

    private void resetFilter()
    {
        // This also restarts the 3-minute reset interval.
        this.filter = new CountingFilter(Math.pow(10, -7), 0.0005);
        this.lastReset = System.currentTimeMillis();
    }
}
