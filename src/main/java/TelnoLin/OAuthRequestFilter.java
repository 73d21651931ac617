/*
 * Checks the OAuth and proxy settings gathered from the action's inputs, filling in defaults, and
 * then produces a user authorization URL. Each setting is checked in turn against its allowed
 * values, ignoring case, and most empty ones get a default. Unless the prepared config skips user
 * authorization, it builds OAuth parameters from the settings and the URL. It then writes the URL,
 * any token, secret and PKCE verifier, and for version 1.0 any extra parameters, into the context
 * before committing it.
 */
package TelnoLin;

import java.util.Enumeration;

public class OAuthRequestFilter implements Command
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ActionContext context) throws ActionException
	{
		//first check parameters
		ColumnRecord params = context.getRecord();
		// Merges the action inputs into the record so the checks below read them through params.
		StringUtils.mergeInto(context.getInputs(), params, true);

		//1.OAuthVersion
		if(!StringUtils.isEmpty(params.get("OAuthVersion")) 
			&& !StringUtils.equalsIgnoreCase(params.get("OAuthVersion"),"1.0")
			&& !StringUtils.equalsIgnoreCase(params.get("OAuthVersion") , "2.0"))
			throw(new ParameterException("OAuthVersion should be set to one of these values: 1.0,2.0"));
        
        OAuthParams2.copyConnectionOAuthSettings(context, params);

		//2.SignMethod
		if(StringUtils.isEmpty(params.get("SignMethod")))
			params.set("SignMethod", "HMAC-SHA1");
		else if(!StringUtils.isEmpty(params.get("SignMethod")) 
			&& !StringUtils.equalsIgnoreCase(params.get("SignMethod"),"HMAC-SHA1")
			&& !StringUtils.equalsIgnoreCase(params.get("SignMethod"),"HMAC-SHA256")
			&& !StringUtils.equalsIgnoreCase(params.get("SignMethod"),"RSA-SHA1")
			&& !StringUtils.equalsIgnoreCase(params.get("SignMethod"),"PLAINTEXT"))
			throw(new ParameterException("SignMethod should be set to one of these values: HMAC-SHA1,RSA-SHA1,PLAINTEXT"));

		//3.ResponseType
		if(StringUtils.isEmpty(params.get("ResponseType")))
			params.set("ResponseType", "CODE");
		else if(!StringUtils.isEmpty(params.get("ResponseType")) 
			&& !StringUtils.equalsIgnoreCase(params.get("ResponseType"),"CODE")
            && !StringUtils.equalsIgnoreCase(params.get("ResponseType"),"IMPLICIT"))
			throw(new ActionException("OAuth", "ResponseType should be set to one of these values: CODE,IMPLICIT"));


		//4.CallbackUrl
		if(StringUtils.isEmpty(params.get("CallbackUrl")))
			params.set("CallbackUrl", "http://127.0.0.1/");

		//5.timeout
		if(StringUtils.isEmpty(params.get("timeout")))
			params.set("timeout", "60");

		//6.proxy_auto
		if(StringUtils.isEmpty(params.get("proxy_auto")))
			params.set("proxy_auto", "FALSE");
		else if(!StringUtils.isEmpty(params.get("proxy_auto"))
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_auto") , "TRUE") 
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_auto") , "FALSE"))
			throw(new ParameterException("proxy_auto should be set to one of these values: TRUE,FALSE"));
    
		//7.proxy_authscheme
		if(StringUtils.isEmpty(params.get("proxy_authscheme")))
			params.set("proxy_authscheme", "BASIC");
		else if(!StringUtils.isEmpty(params.get("proxy_authscheme"))
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_authscheme") , "BASIC") 
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_authscheme") , "DIGEST")
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_authscheme") , "NONE")
		    && !StringUtils.equalsIgnoreCase(params.get("proxy_authscheme") , "NTLM")
		    && !StringUtils.equalsIgnoreCase(params.get("proxy_authscheme") , "NEGOTIATE"))
			throw(new ParameterException("proxy_authscheme" + " should be set to one of these values: " + "BASIC,DIGEST,NONE,NTLM,NEGOTIATE"));
    
		//8.proxy_ssltype
		if(StringUtils.isEmpty(params.get("proxy_ssltype")))
			params.set("proxy_ssltype", "AUTO");
		else if(!StringUtils.isEmpty(params.get("proxy_ssltype"))
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_ssltype") , "AUTO") 
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_ssltype") , "ALWAYS")
			&& !StringUtils.equalsIgnoreCase(params.get("proxy_ssltype") , "NEVER")
		    && !StringUtils.equalsIgnoreCase(params.get("proxy_ssltype") , "TUNNEL"))
			throw(new ParameterException("proxy_ssltype" + " should be set to one of these values: " + "AUTO, ALWAYS, NEVER, TUNNEL"));

		//9.firewall_type
		if(StringUtils.isEmpty(params.get("firewall_type")))
			params.set("firewall_type", "NONE");
		else if(!StringUtils.isEmpty(params.get("firewall_type"))
			&& !StringUtils.equalsIgnoreCase(params.get("firewall_type") , "NONE") 
			&& !StringUtils.equalsIgnoreCase(params.get("firewall_type") , "TUNNEL")
			&& !StringUtils.equalsIgnoreCase(params.get("firewall_type") , "SOCKS4")
		    && !StringUtils.equalsIgnoreCase(params.get("firewall_type") , "SOCKS5"))
			throw(new ParameterException("firewall_type" + " should be set to one of these values: " + "NONE,TUNNEL,SOCKS4,SOCKS5"));

		OAuthHelper.prepareConfig(params);
		// Returning here exits before context.commit at the end, so nothing below, including the
		// commit, runs on this path.
		if(OAuthHelper.skipsUserAuthorization(params))
			return;
		else
		{
			if(StringUtils.isEmpty(params.get("OAuthAuthorizationUrl")))
				throw new ActionException("OAuthOps","The attribute OAuthAuthorizationUrl is required by GetUserAuthorizationURL.");
				
			// Either OAuthClientId or client_id satisfies this check; the exception is thrown only
			// when both are empty.
			if((StringUtils.isEmpty(params.get("OAuthClientId"))) && (StringUtils.isEmpty(params.get("client_id"))))
				throw new ActionException("OAuthOps", "The attribute OAuthClientId is required by GetUserAuthorizationURL.");
			OAuthParams oAuthTokens = OAuthParams2.createOAuthParams(context, params);
			
			
			oAuthTokens.loadParams(context);

			// PKCE stays off when UsePKCE is missing, since false is passed as the default.
			boolean usePkce = StringUtils.toBoolean(params.get("UsePKCE"), false);
			if(usePkce)
			{
				oAuthTokens.setDebug(true);
				String verifier = params.get("PKCEVerifier");
				if(!StringUtils.isEmpty(verifier))
				{
					// A caller-supplied verifier is placed in the token cache, which is read back
					// as the PKCEVerifier output further down.
					oAuthTokens.setTokenCache(verifier);
				}
			}

			OAuthParams2.mergeOAuthParams(oAuthTokens, params);

			// The URL is built from the merged parameters, so the merge must come before this
			// call.
			String url = OAuthHelper.buildAuthorizationUrl(oAuthTokens, context, true);
			
			context.set("url", url);
			
			// The version comparison here is exact, so AuthToken is set for any version string
			// other than 2.0, including 1.0.
			if(!StringUtils.isEmpty(oAuthTokens.getToken()) && !params.get("OAuthVersion").equals("2.0"))
				context.set("AuthToken", oAuthTokens.getToken());
			
			if(!StringUtils.isEmpty(oAuthTokens.getTokenSecret()))
				context.set("AuthKey", oAuthTokens.getTokenSecret());	
			
			if(usePkce)
				context.set("PKCEVerifier", oAuthTokens.getTokenCache());
			
			// Extra parameters are copied out only for version 1.0 and only when the context asks
			// for them.
			if(params.get("OAuthVersion").equals("1.0") && OAuthParams2.isPushExtraOAuthParams(context))
			{
				
				Enumeration enumeration = oAuthTokens.getParams().keys();
				
				while(enumeration.hasMoreElements())
				{
					String rawKey = (String) enumeration.nextElement();
					String key = rawKey;
					
					// strip a prefix ending in ':'
					if(key.indexOf(':') > 0)
						key = key.substring(key.indexOf(':') + 1);
					
					// The value is looked up with rawKey, because the stripped key may not exist
					// in the parameter table.
					OAuthParams2.setOAuthParam(context, key, (String)oAuthTokens.getParams().get(rawKey));
				}
			
			}
		}
	    context.commit();
	}
}
