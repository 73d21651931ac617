package TelnoLin;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URI given as text.
 */
class UriValue {

    private final URI uri;

    UriValue(String text) throws URISyntaxException {
        this.uri = new URI(text);
    }

    /**
     * The scheme, or null for a URI without one (a host name).
     */
    public String getScheme() {
        return uri.getScheme();
    }

    public String toUriString() {
        return uri.toString();
    }
}
