// Stand-in for the servlet-style web host that serves scripts over HTTP: the request served on the current thread.
package TelnoLin;

/**
 * The request a script host is serving on the current thread.
 */
public class RequestContext {

    private final QueryRequest request;

    public RequestContext(QueryRequest request) {
        this.request = request;
    }

    public QueryRequest getRequest() {
        return request;
    }
}
