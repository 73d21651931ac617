package TelnoLin;

/**
 * Shows URLs in error details without their query, which may hold secrets.
 */
public final class UrlFormatter {

    private UrlFormatter() {
    }

    public static String format(String url) {
        int query = url == null ? -1 : url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
