package TelnoLin;

/**
 * What shares HTTP connections between the requests of a connection (see HttpRequestSettings).
 */
public interface HttpConnectionManager {
}
