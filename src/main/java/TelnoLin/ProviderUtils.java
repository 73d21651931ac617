package TelnoLin;

import java.util.HashMap;

/**
 * What the URIs of the providers whose paths follow the scheme carry (sprestv1://, spgraph://).
 */
final class ProviderUtils {

    private ProviderUtils() {
    }

    /**
     * The path after the handler's prefix, as remotepath and the absolute path: "Documents/sub/" of
     * sprestv1://Documents/sub/.
     */
    static HashMap<String, String> parseUrl(SourceHandler handler, String url) {
        String prefix = handler.getRootPrefix();
        String path = StringUtils.startsWith(url, prefix, true) ? url.substring(prefix.length()) : url;
        HashMap<String, String> properties = new HashMap<>();
        properties.put("remotepath", path);
        properties.put("cdata_internal_absolute_path", path);
        return properties;
    }
}
