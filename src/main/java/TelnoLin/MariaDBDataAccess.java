/*
 * Data access for MariaDB: it loads the driver class by name, registers a MariaDbHelper built from
 * that driver, and serves metadata through the helper.
 */
package TelnoLin;

import java.util.HashMap;

public class MariaDBDataAccess extends BaseDataAccess {

    private MariaDbHelper mariaDbHelper;

    public MariaDBDataAccess(PropertySource config) {

        super(config);
        if (mariaDbHelper == null) {
            DriverLoader loader;
            try {
                loader = DriverLoader.load("cdata.jdbc.mariadb.MariaDBDriver");
            }
            catch (Exception cause) {
                // A driver that fails to load stops construction with a RuntimeException that
                // carries the cause.
                throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", cause);
            }

            mariaDbHelper = new MariaDbHelper(config, "MariaDB", loader);
            registerHelper(mariaDbHelper);
        }
    }

    @Override
    public WriterOptions createConnectionInfo() {
        // Sets the inherited options field as well as returning it, turning on trimmed and verbose
        // over the base defaults.
        options = super.createConnectionInfo();
        options.trimmed = true;
        options.verbose = true;
        return options;
    }

    @Override
    public String getProviderName() {
        return "MariaDB";
    }

    @Override
    protected DriverLoader loadDriver(String driverClass, String jdbcUrl, HashMap<String, String> prop) throws Exception {
        // Ignores its arguments and loads the same driver class as the constructor.
        return DriverLoader.load("cdata.jdbc.mariadb.MariaDBDriver");
    }

    @Override
    protected MetadataHelper getMetadataHelper() {
        return mariaDbHelper.getMetadataHelper();
    }

    @Override
    protected String unsupportedCall(HashMap<String, String> prop) throws Exception {
        // Always throws, whatever properties are passed.
        throw new ActionException("MariaDB", "The CDatMariaDB could not invoked this method.");
    }

    public static boolean isMariaDbUrl(String connectionUrl) {

        return !StringUtils.isEmpty(connectionUrl) &&
                (StringUtils.containsIgnoreCase(connectionUrl, "mariadb") || StringUtils.containsIgnoreCase(connectionUrl, "cdata.jdbc.mariadb.MariaDBDriver"));
    }
}
