package TelnoLin;

import org.json.JSONObject;

/**
 * Lake Formation AssumeDecoratedRoleWithSAML (UseLakeFormation): temporary credentials of RoleARN
 * for the SAML assertion, scoped by Lake Formation's permissions, at the region's
 * lakeformation host; its answer is JSON, its expiration a Unix time.
 */
class LakeFormationCredentialsProvider extends RoleCredentialsProvider {

    @Override
    public void fetch(Connection conn, ColumnRecord settings) throws QueryException {
        prepareRequest(conn, settings);
        httpRequest.setBaseUrl("https://lakeformation." + RegionUtils.stsSuffix(payloadHash) + "/AssumeDecoratedRoleWithSAML");
        httpRequest.setAccept("application/json");
        httpRequest.setContentType("application/json");
        JSONObject body = new JSONObject().put("SAMLAssertion", settings.getValue("SamlAssertion")).put("RoleArn", settings.getValue("RoleARN"))
                .put("PrincipalArn", settings.getValue("PrincipalARN"));
        if (!StringUtils.isEmpty(settings.getValue("Duration")))
            body.put("DurationSeconds", StringUtils.parseInteger(settings.getValue("Duration"), 3600));
        sendRequest(httpRequest, "POST", body.toString(), null, true);
        expiration = DateTimeValue.parse(expiration, "UNIX").format("yyyy-MM-dd'T'HH:mm:ssZ");
    }
}
