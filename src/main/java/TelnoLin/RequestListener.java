package TelnoLin;

/**
 * Is told of the HTTP requests made with a HttpRequestSettings.
 */
public interface RequestListener {
}
