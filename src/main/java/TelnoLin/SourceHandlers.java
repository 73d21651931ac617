package TelnoLin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The storage handlers, one for each URI scheme that PathUtil knows. DEFAULT serves plain local
 * paths and is also the "resolve from the URI" choice of PathUtil.configure.
 */
final class SourceHandlers {

    static final SourceHandler DEFAULT = new SourceHandler("local", "", false);

    static final SourceHandler LOCAL_FILE = new SourceHandler("local file", "file://", false);

    static final SourceHandler DIRECT = HttpConnectionType.INSTANCE;

    static final SourceHandler DIRECT_SECONDARY = HttpConnectionType.INSTANCE;

    static final SourceHandler SHAREPOINT = new SourceHandler("sharepoint", "sp://", false);

    /**
     * The handlers by the root prefixes of their URIs, looked up by SourceResolver in this order; a
     * URI that starts with none of them is local. https:// and abfss:// are served by the
     * providers of http:// and abfs://.
     */
    static final Map<String, SourceHandler> ALL = new LinkedHashMap<>();

    static {
        for (SourceHandler handler : new SourceHandler[] { LOCAL_FILE, DIRECT, SHAREPOINT, AmazonS3ConnectionType.INSTANCE,
            AzureDataLakeGen2.INSTANCE, SharePointRestDriver.INSTANCE, SharepointGraphProvider.INSTANCE,
            new SourceHandler("ftp", "ftp://", false), new SourceHandler("ftps", "ftps://", false),
            new SourceHandler("sftp", "sftp://", false), new SourceHandler("webhdfs", "webhdfs://", false),
            new SourceHandler("webhdfss", "webhdfss://", false), new SourceHandler("onelake", "onelake://", false),
            new SourceHandler("wasabi", "wasabi://", false), new SourceHandler("oracle object storage", "os://", false),
            new SourceHandler("google cloud storage", "gs://", false),
            new SourceHandler("ibm object storage", "ibmobjectstorage://", false) })
            ALL.put(handler.getRootPrefix(), handler);
        ALL.put("https://", DIRECT_SECONDARY);
        ALL.put("abfss://", AzureDataLakeGen2.INSTANCE);
    }

    private SourceHandlers() {
    }
}
