package TelnoLin;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A cached query of CacheRegistry: its id (unique in the registry), the statement, the table it
 * caches (cacheName), whether it is enabled, and the rows counted into it.
 */
public class CacheEntry {
	private static final AtomicLong IDS = new AtomicLong();

	public final String id;
	public String cacheName;
	public boolean enabled = true;
	public long count;
	private final BaseStatement statement;
	private final TimeValue time;

	public CacheEntry(BaseStatement statement, TimeValue time) {
		this(Long.toString(IDS.incrementAndGet()), statement, time);
		this.cacheName = statement.getTableName();
	}

	private CacheEntry(String id, BaseStatement statement, TimeValue time) {
		this.id = id;
		this.statement = statement;
		this.time = time;
	}

	public CacheEntry copy() {
		CacheEntry c = new CacheEntry(id, statement, time);
		c.cacheName = cacheName;
		c.enabled = enabled;
		c.count = count;
		return c;
	}

	public BaseStatement getStatement() {
		return statement;
	}
}
