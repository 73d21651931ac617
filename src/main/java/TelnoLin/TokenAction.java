package TelnoLin;

import org.json.JSONObject;

/**
 * The token of AuthScheme AzureMSI: the managed identity of the Azure machine the driver runs on,
 * from its instance metadata service (a fixed address that only such a machine answers), for the
 * record's Resource; OAuthClientId picks a user-assigned identity. Commits OAuthAccessToken and
 * ExpiresIn.
 */
class TokenAction implements Command {

    static final String ENDPOINT = "http://169.254.169.254/metadata/identity/oauth2/token?api-version=2018-02-01";

    @Override
    public void execute(ActionContext context) throws ActionException {
        ColumnRecord record = context.getRecord();
        Connection connection = (Connection) context.getObject("connection");
        String clientId = StringUtils.firstNonEmpty(record.get("OAuthClientId"), connection.getProperty("OAuthClientId"));
        HttpRequestSettings settings = new HttpRequestSettings(record, connection.getContext());
        settings.setBaseUrl(ENDPOINT + "&resource=" + StringUtils.urlEncode(record.get("Resource"))
                + (StringUtils.isEmpty(clientId) ? "" : "&client_id=" + StringUtils.urlEncode(clientId)));
        SignedRequest request = new SignedRequest(settings);
        request.addHeader("Metadata", "true");
        JSONObject answer = new JSONObject(new HttpExecutor().execute(request, "GET"));
        context.set("OAuthAccessToken", answer.optString("access_token"));
        context.set("ExpiresIn", answer.optString("expires_in"));
        context.commit();
    }

    @Override
    public String getName() {
        return "AzureMSIToken";
    }
}
