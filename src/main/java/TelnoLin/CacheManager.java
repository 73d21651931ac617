/*
 * Manages the cache back ends for one Connection. It validates the cache properties, derives the
 * cache driver and connection string, and lazily opens a SQLite query cache, a SQLite file cache
 * and a CacheStore. JDBC connections for the two SQLite caches come from a ConnectionPool created
 * on first use, and closeCaches closes whatever was opened. resolveCacheFile picks a cache folder
 * from the application path, or failing that from the name of the jar or class folder the code was
 * loaded from.
 */
package TelnoLin;

import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;

public class CacheManager {

    /**
     * Shared with Connection, so the file probe in resolveCacheFile is serialized with any other
     * code that locks Connection.LOCK.
     */
    private static Object LOCK = Connection.LOCK;
    public String cacheDirName = "cache";

    private Connection connection;
    private CacheStore cacheStore;

    private SqliteCache fileCache;
    private QueryCache queryCache;
    private ConnectionPool connectionPool;

    /**
     * Stays -1 when the querycache property is absent; validate stores the parsed value.
     */
    private int queryCacheLimit = -1;

    public CacheManager(Connection connection) {
        this.connection = connection;
    }

    public void validate() throws Exception {
        String cacheDriver = getCacheDriver();
        String connectionString = getCacheConnection();

        // The cache is valid when the driver is the embedded Derby default, whatever the
        // connection string, or when a connection string could be derived. For example, a custom
        // driver with no cacheconnection property fails with error 327683.
        boolean validCache = cacheDriver.equalsIgnoreCase(getDefaultDriver())
            || !StringUtils.isNullOrEmpty(connectionString);

        if (!validCache) {
            throw ErrorUtils.createError(ErrorCategory.CORE, 327683,
                "The Cache Connection property was not set.", new Object[0]);
        }

        String querycache = connection.getProperty("querycache");

        if (querycache != null && querycache.length() > 0) {
            // A non-numeric value such as abc makes Integer.parseInt throw, and that is reported
            // as error 327683 rather than kept at a default.
            queryCacheLimit = 0;
            try {
                queryCacheLimit = Integer.parseInt(querycache);
            } catch (Exception e) {
                throw ErrorUtils.createError(ErrorCategory.CORE, 327683,
                    "The QueryCache property requires a numeric value.", new Object[0]);
            }
        }
    }

    /**
     * Each cache is closed in its own try, so one failure does not stop the rest. The pool is
     * closed last, and its exceptions do propagate.
     */
    public void closeCaches() throws Exception {
        if (queryCache != null) {
            try {
                queryCache.getConnection().close();
            } catch (Exception e) {
                // best effort
            }
        }

        if (fileCache != null) {
            try {
                fileCache.getConnection().close();
            } catch (Exception e) {
                // best effort
            }
        }

        if (cacheStore != null) {
            try {
                cacheStore.close();
            } catch (Exception e) {
                // best effort
            }
        }

        if (connectionPool != null) {
            connectionPool.close();
        }
    }

    public QueryCache getQueryCache(boolean bCreate) throws Exception {
        // With bCreate false this only returns the current cache, which may be null.
        if (queryCache == null && bCreate) {
            String cl = connection.getProperty("QueryCacheLocation");

            if (StringUtils.isNullOrEmpty(cl)) {
                // The SQLite JDBC driver treats :memory: as a private in-memory database that
                // disappears when its connection closes.
                cl = ":memory:";
            } else {
                cl = StringUtils.normalizePath(cl);
            }

            String connectionString = "jdbc:sqlite:" + cl;

            String driver = "org.sqlite.JDBC";

            JdbcConnection jdbcConnection = openConnection(driver, connectionString);

            // The connection is opened before it is handed to the QueryCache.
            jdbcConnection.open();
            QueryCache qc = new QueryCache();
            qc.setConnection(jdbcConnection);

            queryCache = qc;
        }

        return queryCache;
    }

    public SqliteCache getFileCache() throws Exception {
        if (fileCache == null) {
            // The path is the cachelocation property joined with cache.db.
            String cl = getFileCachePath();

            String connectionString = "jdbc:sqlite://" + cl;

            String driver = "org.sqlite.JDBC";

            // open Jdbc connection
            JdbcConnection jdbcConnection = openConnection(driver, connectionString);

            SqliteCache sc = new SqliteCache(cl);
            // The SqliteCache is initialized with the path before its connection is opened and
            // attached.
            sc.initialize(null, cl);

            // open Jdbc connection to the cache file
            jdbcConnection.open();

            sc.setConnection(jdbcConnection);

            fileCache = sc;
        }

        return fileCache;
    }

    public CacheStore getCacheStore() {
        if (cacheStore == null) {
            // Created on the first request and reused afterwards; nothing is opened here.
            cacheStore = new CacheStore(connection, null);
        }

        return cacheStore;
    }

    public String resolveCacheFile() throws ActionException {
        String location = "";
        String basePath = connection.getAppPath();
        String cacheFile = StringUtils.resolveDirectory(basePath);
        String cacheFolder = StringUtils.toFolderPath(connection.getAppPath(), false);

        // For an application path inside a jar, both candidates are cleared, which forces the
        // code-source fallback below.
        if (StringUtils.isJarPath(basePath)) {
            cacheFile = "";
            cacheFolder = "";
        }

        // Order of preference: the resolved directory of the app path, then its folder path, each
        // joined with cacheDirName.
        if (!StringUtils.isNullOrEmpty(cacheFile)) {
            return StringUtils.combinePath(cacheFile, cacheDirName);
        }

        if (!StringUtils.isNullOrEmpty(cacheFolder)) {
            return StringUtils.combinePath(cacheFolder, cacheDirName);
        }

        try {
            // Example: a code-source path /opt/lib/tool.jar loses its leading slash, is cut to
            // tool.jar by File.getName, and becomes tool once the extension is dropped. Any
            // failure here leaves location empty.
            String fileName = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(),
                "UTF-8");

            if (fileName.startsWith("\\") || fileName.startsWith("/")) {
                fileName = fileName.substring(1);
            }

            fileName = new File(fileName).getName();

            int posFileExtension = fileName.lastIndexOf('.');

            if (posFileExtension > -1) {
                fileName = fileName.substring(0, posFileExtension);
            }

            location = fileName;
        } catch (Exception e) {
            // best effort
        }

        location = StringUtils.toFolderPath(location, true);

        String originalLocation = location;

        // When nothing exists at the location, a file is created there and deleted again to probe
        // the path. This runs under LOCK so probes on the shared lock do not overlap.
        synchronized (LOCK) {
            boolean usable = true;

            File f = new File(location);

            if (!StringUtils.exists(f)) {
                try {
                    usable = f.createNewFile();
                } catch (Exception e) {
                } finally {
                    if (StringUtils.exists(f)) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            // best effort
                        }
                    }
                }

                usable = usable || StringUtils.exists(f);
            }

            usable = usable || f.canRead() || f.canWrite();

            if (!usable) {
                location = originalLocation;
            }
        }

        return location;
    }

    public String getCacheDriver() {
        // Precedence is cachedriver, then cacheprovider, with the Android JDBC Driver name forcing
        // cdata.android.sqlite. An empty result falls back to the Derby default.
        String driver = connection.getProperty("cachedriver");

        if (StringUtils.isNullOrEmpty(driver)) {
            driver = connection.getProperty("cacheprovider");
            String sn = connection.getDriverInfo().getName();
            if ((!StringUtils.isNullOrEmpty(sn)) && StringUtils.equalsIgnoreCase(sn, "Android JDBC Driver")) {
                driver = "cdata.android.sqlite";
            }
        }

        if (driver == null || driver.length() <= 0) {
            driver = getDefaultDriver();
        }

        return driver;
    }

    public String getCacheConnection() throws ActionException {
        String driver = getCacheDriver();
        String connectionString = connection.getProperty("cacheconnection");

        if (StringUtils.isNullOrEmpty(connectionString)) {
            String location = getCacheLocation();

            // Driver names compare case-insensitively. For Derby, the location is joined with
            // cacheDirName; create=true makes Derby create the database if it is absent, and
            // TERRITORY_BASED:PRIMARY collation compares strings ignoring case and accents. With
            // no cachelocation the string stays null.
            if (driver.toLowerCase().equals(getDefaultDriver().toLowerCase())) {
                if (!StringUtils.isNullOrEmpty(location)) {
                    try {
                        location = StringUtils.combinePath(location, cacheDirName);
                    } catch (Exception e) {
                        // best effort
                    }

                    connectionString = "jdbc:derby:" + location + ";create=true;collation=TERRITORY_BASED:PRIMARY";
                }
            } else if (StringUtils.equalsIgnoreCase(driver, "cdata.android.sqlite")) {
                // The Android SQLite driver takes the bare location, defaulting to cache.db. Any
                // other driver without cacheconnection gets null.
                if (StringUtils.isNullOrEmpty(location)) {
                    location = "cache.db";
                }

                connectionString = location;
            }
        }

        return connectionString;
    }

    private static String getDefaultDriver() {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    private String getCacheLocation() {
        String cacheLocationValue = connection.getProperty("cachelocation");

        if (!StringUtils.isNullOrEmpty(cacheLocationValue)) {
            cacheLocationValue = StringUtils.normalizePath(cacheLocationValue);
        }

        return cacheLocationValue;
    }

    private ConnectionPool getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new ConnectionPool(connection);
        }

        return connectionPool;
    }

    private JdbcConnection openConnection(String driver, String connectionString) {
        Hashtable props = new Hashtable();
        // The pool receives the provider name, the connection string and this connection's id in
        // one property table.
        props.put("providername", driver);
        props.put("connectionstring", connectionString);
        props.put("userconnectionid", connection.getConnectionId());
        return getConnectionPool().getConnection(driver, props);
    }

    /**
     * When cachelocation is null or empty, that value is returned unchanged.
     */
    private String getFileCachePath() {
        String location = connection.getProperty("cachelocation");
        if (!StringUtils.isNullOrEmpty(location)) {
            return StringUtils.combinePath(StringUtils.normalizePath(location),
                "cache.db");
        }

        return location;
    }

}
