// Stand-in for the servlet-style web host that serves scripts over HTTP: its logger.
package TelnoLin;

/**
 * The script host's logger; it writes through the host's response reader.
 */
public class ProviderLogger {

    private final ResponseReader reader;

    public ProviderLogger(ResponseReader reader) {
        this.reader = reader;
    }

    public ResponseReader getReader() {
        return reader;
    }
}
