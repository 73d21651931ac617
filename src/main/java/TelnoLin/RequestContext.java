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
