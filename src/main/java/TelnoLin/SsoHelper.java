/*
 * Gets a SharePoint Online session for the SSO schemes that isSso accepts, in two POSTs made by
 * configure. First, the provider's SAML assertion from assertion and the site's root URL are
 * filled into a WS-Trust Issue envelope, which goes to MICROSOFT_STS, and the BinarySecurityToken
 * is read from the SOAP answer. Second, that token is posted to the root's sign-in form, and the
 * name=value part of each Set-Cookie header is joined into SSOCookie. If no token comes back, an
 * error carries the SOAP fault reason.
 */
package TelnoLin;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The SharePoint Online sign-in with an SSO provider (AuthScheme ADFS, Okta or PingFederate, with
 * User, Password and the provider's SSOLoginURL or SSOExchangeUrl, also in SSOProperties): the
 * provider's SAML assertion for Microsoft Online (ADFS: by WS-Trust 1.3, the others: the assertion
 * of their SAML response) is exchanged at Microsoft's security token service for a security token,
 * which the site's sign-in page turns into the cookies of a session, kept as SSOCookie. Microsoft's
 * hosts are fixed.
 */
final class SsoHelper {

    static final String MICROSOFT_STS = "https://login.microsoftonline.com/extSTS.srf";

    /**
     * %1$s takes the assertion XML as it stands, inside o:Security, and %2$s the site root in
     * AppliesTo; the positional indexes tie each argument to its slot.
     */
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
            + "<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
            + "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
            + "<a:To s:mustUnderstand=\"1\">" + MICROSOFT_STS + "</a:To>"
            + "<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">%1$s</o:Security>"
            + "</s:Header><s:Body><t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
            + "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>%2$s</a:Address>"
            + "</a:EndpointReference></wsp:AppliesTo><t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
            + "<t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType></t:RequestSecurityToken></s:Body></s:Envelope>";

    private SsoHelper() {
    }

    /**
     * Compares ignoring case; a null scheme gives false.
     */
    static boolean isSso(String authScheme) {
        return StringUtils.contains(new String[] { "ADFS", "Okta", "PingFederate" }, authScheme, true);
    }

    static void configure(ActionContext context, ColumnRecord record, Connection connection) throws ActionException {
        ConnectionProperties props = new ConnectionProperties(connection);
        IdentityProviderResolver.configure(props, record);
        URI site = URI.create(new UrlBuilder(record.get("SiteURL")).normalize().toString());
        // Only scheme and authority are kept, so a site URL with the path /sites/team is reduced
        // to its scheme and host, which serve as both the AppliesTo address and the sign-in host.
        String root = site.getScheme() + "://" + site.getRawAuthority();

        HttpRequestSettings settings = new HttpRequestSettings(record, connection.getContext());
        settings.setBaseUrl(MICROSOFT_STS);
        settings.setContentType("application/soap+xml; charset=utf-8");
        SignedRequest request = new SignedRequest(settings);
        request.setPayload(String.format(ENVELOPE, assertion(record, props, connection), root));
        XPathDocument answer = new XPathDocument(new HttpExecutor().execute(request, "POST"));
        String token = answer.select("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/BinarySecurityToken").text();
        // An empty token means no usable answer; the fault text, when there is one, explains why.
        if (StringUtils.isEmpty(token))
            throw Messages.createError("Microsoft Online gave no security token for {0}: {1}", root,
                    StringUtils.defaultIfEmpty(answer.select("/Envelope/Body/Fault/Reason/Text").text(), "no reason given"));

        settings = new HttpRequestSettings(record, connection.getContext());
        settings.setBaseUrl(root + "/_forms/default.aspx?wa=wsignin1.0");
        settings.setContentType("application/x-www-form-urlencoded");
        // Redirects are not followed, so the headers read below are those of the sign-in answer
        // itself.
        settings.setMaxRedirects(0);
        request = new SignedRequest(settings);
        // The token is the whole form body, sent without URL encoding.
        request.setPayload(token);
        HttpExecutor executor = new HttpExecutor();
        executor.execute(request, "POST");
        List<String> cookies = new ArrayList<>();
        for (String cookie : executor.getHeaders("Set-Cookie"))
            cookies.add(cookie.split(";")[0]);
        // Joined with "; " as a Cookie header value; with no Set-Cookie headers, SSOCookie is
        // empty.
        record.set("SSOCookie", String.join("; ", cookies));
    }

    /**
     * The provider's SAML assertion (XML) for Microsoft Online.
     */
    private static String assertion(ColumnRecord record, ConnectionProperties props, Connection connection) throws ActionException {
        String scheme = record.get("authscheme");
        if (StringUtils.equalsIgnoreCase(scheme, "ADFS")) {
            // A copy keeps the wstrust_ settings out of the caller's record.
            ColumnRecord trust = ColumnRecordFactory.copy(record);
            // The record's own SSOLoginURL wins over the one from SSOProperties; the trailing
            // slash is stripped so the appended path has a single slash.
            String server = PathUtil.stripTrailingSlash(StringUtils.firstNonEmpty(record.get("SSOLoginURL"), props.getProperty("SSOLoginURL")));
            // A URL that already contains "/adfs/" (any case) is used as given; a bare server gets
            // the WS-Trust 1.3 username-mixed endpoint appended.
            trust.set("wstrust_stsurl", server.toLowerCase().contains("/adfs/") ? server : server + "/adfs/services/trust/13/usernamemixed");
            trust.set("wstrust_action", "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue");
            trust.set("wstrust_issuer", "urn:federation:MicrosoftOnline");
            return WsTrustLogin.requestSamlToken(trust, trust, connection);
        }
        // Any scheme other than ADFS or Okta (ignoring case) takes the PingFederate branch, with
        // SSOExchangeUrl.
        String response = StringUtils.equalsIgnoreCase(scheme, "Okta") ? new OktaSamlProvider(props).fetchSamlAssertion(null)
                : new PingFederateSamlProvider(props, props.getProperty("SSOExchangeUrl")).fetchSamlAssertion(null);
        // The provider's answer is a base64 SAML response; the MIME decoder accepts line breaks,
        // and only the Assertion element's XML is passed on.
        return new XPathDocument(StringUtils.decodeBase64(response)).select("/Response/Assertion").xml();
    }
}
