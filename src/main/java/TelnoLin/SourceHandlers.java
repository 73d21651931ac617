package TelnoLin;

/**
 * The storage handlers, one for each URI scheme that PathUtil knows. DEFAULT serves plain local
 * paths and is also the "resolve from the URI" choice of PathUtil.configure.
 */
final class SourceHandlers {

    static final SourceHandler DEFAULT = new SourceHandler("local", "", false);

    static final SourceHandler LOCAL_FILE = new SourceHandler("local file", "file://", false);

    static final SourceHandler DIRECT = HttpConnectionType.INSTANCE;

    /**
     * https://, served by the same provider as http://.
     */
    static final SourceHandler DIRECT_SECONDARY = HttpConnectionType.INSTANCE;

    static final SourceHandler SHAREPOINT = new SourceHandler("sharepoint", "sp://", false);

    /**
     * Looked up by SourceResolver in this order; a URI that starts with none of them is local.
     */
    static final SourceHandler[] ALL = { LOCAL_FILE, DIRECT, SHAREPOINT, AmazonS3ConnectionType.INSTANCE,
            AzureDataLakeGen2.INSTANCE, AzureDataLakeGen2.INSTANCE, SharePointRestDriver.INSTANCE,
            SharepointGraphProvider.INSTANCE,
            new SourceHandler("ftp", "ftp://", false), new SourceHandler("ftps", "ftps://", false),
            new SourceHandler("sftp", "sftp://", false), new SourceHandler("webhdfs", "webhdfs://", false),
            new SourceHandler("webhdfss", "webhdfss://", false), new SourceHandler("onelake", "onelake://", false),
            new SourceHandler("wasabi", "wasabi://", false), new SourceHandler("oracle object storage", "os://", false),
            new SourceHandler("google cloud storage", "gs://", false),
            new SourceHandler("ibm object storage", "ibmobjectstorage://", false) };

    private SourceHandlers() {
    }
}
