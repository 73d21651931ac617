/*
 * Keeps one process-wide table of cache entries, each keyed by its generated id and tied to one
 * statement object. register adds an entry or reuses the existing one, and the id it returns is
 * the key that find, isEnabled, setEnabled, addCount and remove take as their query argument. Most
 * methods lock the table itself. findByQuery takes no lock of its own, and register calls it while
 * holding the lock.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CacheRegistry
{
  private static Hashtable<String, CacheEntry> registry = new Hashtable<String, CacheEntry>();

  /**
   * The lookup by statement comes first, so registering the same statement object twice returns
   * the first id and adds no second entry.
   */
  public static String register( BaseStatement statement, TimeValue sourceName )
  {
    synchronized( registry )
    {
      CacheEntry info = findByQuery( statement );
      if( info == null )
      {
        info = new CacheEntry( statement, sourceName );
        registry.put( info.id, info );
      }
      return info.id;
    }
  }

  public static CacheEntry[] find( String cacheName, String query )
  {
    synchronized( registry )
    {
      List<CacheEntry> queries = new ArrayList<CacheEntry>();
      // A non-empty query is taken as an entry id and looked up directly. The cacheName filter
      // ignores case and is skipped when cacheName is null.
      if( !StringUtils.isEmpty( query ) ) //find queries by query
      {
        CacheEntry info = lookup( query );
        if( info != null && ( cacheName == null || StringUtils.equalsIgnoreCase( info.cacheName, cacheName ) ) )
          queries.add( info.copy() );
      }
      else
      {
        // With no usable query, every entry is scanned. The filter is on cacheName, and on the id
        // as well when query is not null.
        Enumeration<String> en = registry.keys();
        while( en.hasMoreElements() )
        {
          CacheEntry info = registry.get( en.nextElement() );
          if( ( cacheName == null || StringUtils.equalsIgnoreCase( cacheName, info.cacheName ) ) &&
            ( query == null || StringUtils.equalsIgnoreCase( query, info.id ) ) )
          {
            // Results hold info.copy() of each match, not the registered entry objects.
            queries.add( info.copy() );
          }
        }
      }
      return queries.toArray( new CacheEntry[queries.size()] );
    }
  }

  public static boolean isEnabled( String query )
  {
    if( query != null )
    {
      synchronized( registry )
      {
        CacheEntry info = lookup( query );
        // An unknown id reports disabled instead of failing.
        return info == null ? false : info.enabled;
      }
    }
    return false;
  }

  public static void setEnabled( String query, boolean enabled )
  {
    if( query != null )
    {
      synchronized( registry )
      {
        CacheEntry info = lookup( query );
        if( info != null )
          info.enabled = enabled;
      }
    }
  }

  public static void addCount( String query, long delta )
  {
    if( query != null )
    {
      synchronized( registry )
      {
        CacheEntry info = lookup( query );
        // Counts for unknown or null ids are ignored without error.
        if( info != null )
          info.count += delta;
      }
    }
  }

  public static void remove( String query )
  {
    synchronized( registry )
    {
      if( registry.containsKey( query ) )
        registry.remove( query );
    }
  }

  public static CacheEntry findByQuery( BaseStatement statement )
  {
    Enumeration<String> en = registry.keys();
    while( en.hasMoreElements() )
    {
      CacheEntry info = registry.get( en.nextElement() );
      // Compares by reference, so an equal but separate statement object does not match.
      if( statement == info.getStatement() )
        return info;
    }
    return null;
  }

  private static CacheEntry lookup( String query )
  {
    synchronized( registry )
    {
      return registry.containsKey( query ) ? registry.get( query ) : null;
    }
  }
}
