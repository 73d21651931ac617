// Stand-in for the servlet-style web host that serves scripts over HTTP: the HTTP request it serves (method, URL, path, headers).
package TelnoLin;

import java.util.Hashtable;

/**
 * A request that a script host serves: method, URL, path and headers.
 */
public class QueryRequest {

    private final String method;
    private final String url;
    private final String path;
    private final Hashtable<String, String> headers = new Hashtable<String, String>();

    public QueryRequest(String method, String url, String path) {
        this.method = method;
        this.url = url;
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setHeader(String name, String value) {
        headers.put(name.toLowerCase(), value);
    }

    public String getHeader(String name) {
        return headers.get(name.toLowerCase());
    }
}
