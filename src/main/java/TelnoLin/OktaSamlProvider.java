package TelnoLin;

import java.net.URI;
import java.net.http.HttpResponse;

import org.json.JSONObject;

/**
 * The Okta sign-in (AwsOkta): the authn API of the Okta host of SSOLoginURL (the embed link of
 * the AWS app) gives a session token, with which the app's page gives the SAMLResponse.
 */
class OktaSamlProvider extends SamlProvider {

    OktaSamlProvider(PropertySet props) {
        super(props);
    }

    @Override
    public String fetchSamlAssertion(String loginUrl) throws ActionException {
        String app = StringUtils.isEmpty(loginUrl) ? required("SSOLoginURL") : loginUrl;
        URI uri = URI.create(app);
        String authn = uri.getScheme() + "://" + uri.getRawAuthority() + "/api/v1/authn";
        JSONObject answer = new JSONObject(send("POST", authn, new JSONObject().put("username", user()).put("password", password()).toString(),
                "application/json").body());
        if (!"SUCCESS".equals(answer.optString("status")))
            throw CredentialException.create("The Okta sign-in ended with status " + answer.optString("status", answer.optString("errorSummary"))
                    + "; only a sign-in without further factors is supported.");
        HttpResponse<String> page = send("GET", app + (app.contains("?") ? "&" : "?") + "onetimetoken="
                + StringUtils.urlEncode(answer.getString("sessionToken")), null, null);
        return samlResponse(page.body());
    }
}
