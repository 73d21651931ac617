// Stand-in for the servlet-style web host that serves scripts over HTTP: its URL helpers (request path, service URL, protocol lists; findPrefix also serves ConnectionSettings4.applyInputParameters).
package TelnoLin;

/**
 * URL helpers of the script host: the request's path and service URL (empty when no host request
 * is being served), input name prefixes and protocol lists.
 */
public class UrlUtil {

    /**
     * The prefix of an input name: "@" for engine inputs such as "@x-http-method", the part before
     * ":" for a namespaced name, else null.
     */
    public static String findPrefix(String name) {
        if (name == null)
            return null;
        if (name.startsWith("@"))
            return "@";
        int colon = name.indexOf(':');
        return colon > 0 ? name.substring(0, colon) : null;
    }

    public static String[] parseProtocols(String protocols) {
        String[] parts = protocols.split(",");
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].trim();
        return parts;
    }

    public static String getRequestPath(QueryRequest request) {
        return request == null || request.getPath() == null ? "" : request.getPath();
    }

    public static String getServiceUrl() {
        RequestContext current = RequestHolder.current();
        return current == null || current.getRequest() == null ? "" : current.getRequest().getUrl();
    }
}
