// Stand-in for the servlet-style web host that serves scripts over HTTP: the per-thread holder of the request being served (none in the driver).
package TelnoLin;

/**
 * The request a script host serves on each thread; the driver serves none, so current() is null
 * there.
 */
public class RequestHolder {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    public static RequestContext current() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }
}
