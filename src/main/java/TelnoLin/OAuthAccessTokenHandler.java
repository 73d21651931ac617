/*
 * Runs the action that fetches an OAuth access token. It merges the action inputs and the
 * connection's OAuth settings into the record, checks the enumerated settings and fills in
 * defaults, then builds OAuthParams and asks OAuthHelper for a token. The token, its secret, the
 * expiry, the refresh token and, optionally, other returned parameters are written to the action
 * context, which is committed at the end. An invalid setting throws ParameterException before any
 * request is made.
 */
package TelnoLin;

import java.util.Enumeration;

public class OAuthAccessTokenHandler implements Command
{
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(final ActionContext actionContext) throws ActionException {
    final ColumnRecord config = actionContext.getRecord();
    StringUtils.mergeInto(actionContext.getInputs(), config, false);
    OAuthParams2.copyConnectionOAuthSettings(actionContext, config);
    // An empty OAuthVersion passes; a non-empty one must be exactly 1.0 or 2.0.
    if (!StringUtils.isEmpty(config.get("OAuthVersion")) && !StringUtils.isEqual(config.get("OAuthVersion"), "1.0") && !StringUtils.isEqual(config.get("OAuthVersion"), "2.0")) {
      throw new ParameterException("OAuthVersion should be set to one of these values: 1.0,2.0");
    }
    // An empty SignMethod becomes HMAC-SHA1. Otherwise HMAC-SHA1, HMAC-SHA256, RSA-SHA1 and
    // PLAINTEXT are accepted.
    if (StringUtils.isEmpty(config.get("SignMethod"))) {
      config.set("SignMethod", "HMAC-SHA1");
    }
    else if (!StringUtils.isEmpty(config.get("SignMethod")) && !StringUtils.isEqual(config.get("SignMethod"), "HMAC-SHA1") && !StringUtils.isEqual(config.get("SignMethod"), "HMAC-SHA256") && !StringUtils.isEqual(config.get("SignMethod"), "RSA-SHA1") && !StringUtils.isEqual(config.get("SignMethod"), "PLAINTEXT")) {
      throw new ParameterException("SignMethod should be set to one of these values: HMAC-SHA1,PLAINTEXT");
    }
    // GrantType is only checked here and is not given a default, so an empty value passes.
    if (!StringUtils.isEmpty(config.get("GrantType")) && !StringUtils.isEqual(config.get("GrantType"), "CODE") && !StringUtils.isEqual(config.get("GrantType"), "PASSWORD") && !StringUtils.isEqual(config.get("GrantType"), "CLIENT") && !StringUtils.isEqual(config.get("GrantType"), "REFRESH") && !StringUtils.isEqual(config.get("GrantType"), "SAML_1")) {
      throw new ParameterException("GrantType should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH, SAML_1");
    }
    if (StringUtils.isEmpty(config.get("timeout"))) {
      config.set("timeout", "60");
    }
    if (StringUtils.isEmpty(config.get("proxy_auto"))) {
      config.set("proxy_auto", "FALSE");
    }
    else if (!StringUtils.isEmpty(config.get("proxy_auto")) && !StringUtils.isEqual(config.get("proxy_auto"), "TRUE") && !StringUtils.isEqual(config.get("proxy_auto"), "FALSE")) {
      throw new ParameterException("proxy_auto should be set to one of these values: TRUE,FALSE");
    }
    if (StringUtils.isEmpty(config.get("proxy_authscheme"))) {
      config.set("proxy_authscheme", "BASIC");
    }
    else if (!StringUtils.isEmpty(config.get("proxy_authscheme")) && !StringUtils.isEqual(config.get("proxy_authscheme"), "BASIC") && !StringUtils.isEqual(config.get("proxy_authscheme"), "DIGEST") && !StringUtils.isEqual(config.get("proxy_authscheme"), "NONE") && !StringUtils.isEqual(config.get("proxy_authscheme"), "NTLM") && !StringUtils.isEqual(config.get("proxy_authscheme"), "NEGOTIATE")) {
      throw new ParameterException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,NONE,NTLM,NEGOTIATE");
    }
    if (StringUtils.isEmpty(config.get("proxy_ssltype"))) {
      config.set("proxy_ssltype", "AUTO");
    }
    else if (!StringUtils.isEmpty(config.get("proxy_ssltype")) && !StringUtils.isEqual(config.get("proxy_ssltype"), "AUTO") && !StringUtils.isEqual(config.get("proxy_ssltype"), "ALWAYS") && !StringUtils.isEqual(config.get("proxy_ssltype"), "NEVER") && !StringUtils.isEqual(config.get("proxy_ssltype"), "TUNNEL")) {
      throw new ParameterException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
    }
    if (StringUtils.isEmpty(config.get("firewall_type"))) {
      config.set("firewall_type", "NONE");
    }
    else if (!StringUtils.isEmpty(config.get("firewall_type")) && !StringUtils.isEqual(config.get("firewall_type"), "NONE") && !StringUtils.isEqual(config.get("firewall_type"), "TUNNEL") && !StringUtils.isEqual(config.get("firewall_type"), "SOCKS4") && !StringUtils.isEqual(config.get("firewall_type"), "SOCKS5")) {
      throw new ParameterException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
    }
    // This defaults the lowercase "granttype" key to CODE.
    if (StringUtils.isEmpty(config.get("granttype"))) {
      config.set("granttype", "CODE");
    }
    // prepareConfig runs after all defaults are set, so usePep and the URL check below see the
    // completed record.
    OAuthHelper.prepareConfig(config);
    final boolean pep = OAuthHelper.usePep(config);
    if (StringUtils.isEmpty(config.get("OAuthAccessTokenUrl"))) {
      throw new ParameterException("The attribute OAuthAccessTokenUrl is required by GetAccessToken.");
    }
    final OAuthParams oAuthParams = OAuthParams2.createOAuthParams(actionContext, config);
    // Values already in the params win. The action parameters authtoken, authkey and oauthverifier
    // only fill an empty token, token secret or verifier.
    if (StringUtils.isEmpty(oAuthParams.getToken()) && !StringUtils.isEmpty(actionContext.getParameter("authtoken"))) {
      oAuthParams.setToken(actionContext.getParameter("authtoken"));
    }
    if (StringUtils.isEmpty(oAuthParams.getTokenSecret()) && !StringUtils.isEmpty(actionContext.getParameter("authkey"))) {
      oAuthParams.setTokenSecret(actionContext.getParameter("authkey"));
    }
    if (StringUtils.isEmpty(oAuthParams.getVerifier()) && !StringUtils.isEmpty(actionContext.getParameter("oauthverifier"))) {
      oAuthParams.setVerifier(actionContext.getParameter("oauthverifier"));
    }
    oAuthParams.setConfigSource(actionContext);
    OAuthParams2.mergeOAuthParams(oAuthParams, config);
    final String grantType = oAuthParams.getGrantType();
    // A client-credentials grant with no user and no other options is marked to send its
    // credentials with basic authentication.
    if (grantType.equalsIgnoreCase("client") && StringUtils.isEmpty(oAuthParams.getUser()) && StringUtils.isEmpty(oAuthParams.getOtherOptions())) {
      oAuthParams.setOtherOptions("useBasicAuthToGetToken");
    }
    // For refresh grants, OAuthRefreshTokenURL replaces the access token URL when it is set;
    // otherwise the URL is kept.
    if (StringUtils.equalsIgnoreCase(grantType, "refresh")) {
      oAuthParams.setAccessTokenUrl(StringUtils.defaultIfEmpty(config.get("OAuthRefreshTokenURL"), oAuthParams.getAccessTokenUrl()));
    }
    // AuthMode defaults to APP and is upper-cased, so "web" and "WEB" both select the web branch
    // below.
    final String authMode = StringUtils.defaultIfEmpty(actionContext.getParameter("AuthMode"), "APP").toUpperCase();
    // PKCE applies to every grant except refresh. In WEB mode the verifier is required; in any
    // other mode it is passed on only when present.
    if (StringUtils.toBoolean(config.get("UsePKCE"), false) && !StringUtils.equalsIgnoreCase(grantType, "refresh")) {
      oAuthParams.setDebug(true);
      final String pkceVerifier = config.get("PKCEVerifier");
      if (authMode.equals("WEB")) {
        if (StringUtils.isEmpty(pkceVerifier)) {
          throw new ParameterException("PKCEVerifier is required when getting access tokens with UsePKCE=true");
        }
        oAuthParams.setTokenCache(pkceVerifier);
      }
      else if (!StringUtils.isEmpty(pkceVerifier)) {
        oAuthParams.setTokenCache(pkceVerifier);
      }
    }
    // Only APP mode with a non-client grant uses the request flag 1. Client grants and all other
    // auth modes use 0; for example, AuthMode WEB with grant CODE passes 0.
    if (pep) {
      OAuthHelper.requestPepToken(oAuthParams, actionContext, true);
    }
    else {
      if (authMode.equals("APP") && !grantType.equalsIgnoreCase("client")) {
        OAuthHelper.requestToken(oAuthParams, actionContext, true, 1);
      }
      else {
        OAuthHelper.requestToken(oAuthParams, actionContext, true, 0);
      }
    }
    if (!StringUtils.isEmpty(oAuthParams.getToken())) {
      actionContext.set("OAuthAccessToken", oAuthParams.getToken());
    }
    if (!StringUtils.isEmpty(oAuthParams.getTokenSecret())) {
      actionContext.set("OAuthAccessTokenSecret", oAuthParams.getTokenSecret());
    }
    // expires_in and refresh_token, matched in any case, are always copied under fixed names. Any
    // other returned key is pushed only when the context enables extra OAuth parameters.
    final Enumeration<String> keys = (Enumeration<String>)oAuthParams.getParams().keys();
    while (keys.hasMoreElements()) {
      final String key = keys.nextElement();
      if (key.equalsIgnoreCase("expires_in")) {
        actionContext.set("ExpiresIn", (String)oAuthParams.getParams().get(key));
      }
      else if (key.equalsIgnoreCase("refresh_token")) {
        actionContext.set("OAuthRefreshToken", (String)oAuthParams.getParams().get(key));
      }
      else {
        if (!OAuthParams2.isPushExtraOAuthParams(actionContext)) {
          continue;
        }
        OAuthParams2.setOAuthParam(actionContext, key, (String)oAuthParams.getParams().get(key));
      }
    }
    // The commit is reached only when every check and the token request above succeed without
    // throwing.
    actionContext.commit();
  }
}
