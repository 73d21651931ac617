package TelnoLin;

/**
 * Looks at the HTTP answers got with a HttpRequestSettings.
 */
public interface ResponseFilter {
}
