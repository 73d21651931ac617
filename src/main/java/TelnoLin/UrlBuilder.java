package TelnoLin;

import java.net.URI;

/**
 * A URL made to a form: normalize gives it https:// when it has no scheme and drops a trailing
 * slash; trimPath keeps its scheme and host (https://contoso.sharepoint.com of a site's URL).
 */
class UrlBuilder {

    private String url;

    UrlBuilder(String url) {
        this.url = StringUtils.defaultIfEmpty(url, "").trim();
    }

    UrlBuilder normalize() {
        if (!url.contains("://"))
            url = "https://" + url;
        url = PathUtil.stripTrailingSlash(url);
        return this;
    }

    UrlBuilder trimPath() {
        URI uri = URI.create(url);
        url = uri.getScheme() + "://" + uri.getRawAuthority();
        return this;
    }

    @Override
    public String toString() {
        return url;
    }
}
