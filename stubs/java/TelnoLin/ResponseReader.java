// Stand-in for the servlet-style web host that serves scripts over HTTP: the reader of its requests' responses.
package TelnoLin;

/**
 * Reads the responses that the script host's requests get; closing it lets go of the host.
 */
public class ResponseReader {

    private ConnectionSettings4 host;

    public ResponseReader(ConnectionSettings4 host) {
        this.host = host;
    }

    public ConnectionSettings4 getHost() {
        return host;
    }

    public void close() {
        host = null;
    }
}
