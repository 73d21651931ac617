package TelnoLin;

import java.net.http.HttpResponse;

/**
 * The PingFederate sign-in (AwsPingFederate): the IdP-initiated SSO URL SSOExchangeUrl (such as
 * .../idp/startSSO.ping?PartnerSpId=urn:amazon:webservices) shows the login form, sent with User
 * and Password, whose answer holds the SAMLResponse.
 */
class PingFederateSamlProvider extends SamlProvider {

    private final String exchangeUrl;

    PingFederateSamlProvider(PropertySet props, String exchangeUrl) {
        super(props);
        this.exchangeUrl = exchangeUrl;
    }

    @Override
    public String fetchSamlAssertion(String loginUrl) throws ActionException {
        String url = StringUtils.defaultIfEmpty(loginUrl, StringUtils.defaultIfEmpty(exchangeUrl, props.getProperty("SSOLoginURL")));
        if (StringUtils.isEmpty(url))
            required("SSOExchangeUrl");
        HttpResponse<String> page = send("GET", url, null, null);
        String saml = samlResponse(page.body());
        return saml != null ? saml : samlResponse(submitLogin(page).body());
    }
}
