package TelnoLin;

import java.net.URI;
import java.util.Map;

/**
 * The settings an http(s):// URI carries.
 */
final class UrlParser {

    private UrlParser() {
    }

    /**
     * Puts the URL's path as remotepath.
     */
    static void parseInto(Map<String, String> properties, String url) {
        properties.put("remotepath", StringUtils.defaultIfEmpty(URI.create(url.trim()).getRawPath(), "/"));
    }
}
