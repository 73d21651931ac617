package TelnoLin;

/**
 * Settings of the process rather than of a connection: the product name messages give, and
 * properties set on the Java command line (-Dname=value).
 */
public final class Config {

    /**
     * The name messages give the data source.
     */
    public static final String productName = "Parquet";

    private Config() {
    }

    /**
     * The system property of that name, or null.
     */
    public static String getProperty(String name) {
        return System.getProperty(name);
    }
}
