package TelnoLin;

import java.util.Map;

/**
 * Chooses the storage handler of a URI by its root prefix.
 */
final class SourceResolver {

    private SourceResolver() {
    }

    /**
     * A null URI, or one that starts with no known prefix, is a local path (DEFAULT).
     */
    static SourceHandler resolve(String uri, PropertySource props) {
        if (uri != null) {
            String lpath = uri.trim().toLowerCase();
            for (Map.Entry<String, SourceHandler> handler : SourceHandlers.ALL.entrySet()) {
                if (lpath.startsWith(handler.getKey()))
                    return handler.getValue();
            }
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
