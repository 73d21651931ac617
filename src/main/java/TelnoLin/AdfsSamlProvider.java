package TelnoLin;

import java.net.http.HttpResponse;

/**
 * The ADFS sign-in (AwsADFS): the IdP-initiated sign-on page of the ADFS server SSOLoginURL for
 * the relying party (urn:amazon:webservices), its login form sent with User and Password; a page
 * that already holds the SAMLResponse (a signed-in session) needs no form.
 */
class AdfsSamlProvider extends SamlProvider {

    private final String relyingParty;

    AdfsSamlProvider(PropertySet props, String relyingParty) {
        super(props);
        this.relyingParty = relyingParty;
    }

    @Override
    public String fetchSamlAssertion(String loginUrl) throws ActionException {
        String server = PathUtil.stripTrailingSlash(StringUtils.isEmpty(loginUrl) ? required("SSOLoginURL") : loginUrl);
        String url = server.toLowerCase().contains("/adfs/") ? server
                : server + "/adfs/ls/IdpInitiatedSignOn.aspx?loginToRp=" + StringUtils.urlEncode(relyingParty);
        HttpResponse<String> page = send("GET", url, null, null);
        String saml = samlResponse(page.body());
        return saml != null ? saml : samlResponse(submitLogin(page).body());
    }
}
