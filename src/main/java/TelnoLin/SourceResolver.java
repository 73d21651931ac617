package TelnoLin;

import java.util.Map;

/**
 * Chooses the storage handler of a URI by its root prefix.
 */
final class SourceResolver {

    private SourceResolver() {
    }

    /**
     * A null URI, or one that starts with no known prefix, is a local path (DEFAULT); https:// is
     * DIRECT_SECONDARY, abfss:// Azure Data Lake Gen2's.
     */
    static SourceHandler resolve(String uri, PropertySource props) {
        if (uri != null) {
            String lpath = uri.trim().toLowerCase();
            for (SourceHandler handler : SourceHandlers.ALL) {
                if (lpath.startsWith(handler.getRootPrefix()))
                    return handler;
            }
            if (lpath.startsWith("https://"))
                return SourceHandlers.DIRECT_SECONDARY;
            if (lpath.startsWith("abfss://"))
                return AzureDataLakeGen2.INSTANCE;
        }
        return SourceHandlers.DEFAULT;
    }

    /**
     * Puts the settings that the URI carries into the record (none when the record is null).
     */
    static void prepareUri(PropertySource props, ColumnRecord config, String uri) throws ActionException {
        if (config == null || StringUtils.isEmpty(uri))
            return;
        for (Map.Entry<String, String> entry : resolve(uri, props).parseUrl(uri).entrySet())
            config.put(entry.getKey(), entry.getValue());
    }
}
