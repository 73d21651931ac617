package TelnoLin;

/**
 * The token step of an Azure AD sign-in: AzureOAuthAuthenticator's checks and settings, then the
 * token request itself (requestToken; CODE: the OAuthVerifier's code, else the desktop flow on the
 * callback URL), committed as OAuthAccessToken.
 */
public class TokenAuthenticator extends AzureOAuthAuthenticator {

	@Override
	public void authenticate(ActionContext context, AuthHelper helper) throws ActionException {
		ColumnRecord record = helper.createRecord(context);
		PropertySource connProps = (PropertySource) context.getAttribute("connection");
		String token = doAuthenticate(context, helper, record, new ConnectionProperties((Connection) connProps), getAuthValue(connProps, helper), false);
		context.set("OAuthAccessToken", token);
		context.commit();
	}
}
