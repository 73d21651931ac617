/*
 * Gets the instance role's credentials from the EC2 metadata service in three calls on one
 * prepared request. A PUT gets a session token, a GET with that token as a header lists the role
 * name, and a last GET fetches that role's credentials.
 */
package TelnoLin;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The credentials of the EC2 instance's role (AwsEC2Roles) from the instance metadata service
 * (IMDSv2): a session token, the role's name, then its credentials (JSON).
 */
class Ec2RolesCredentialsProvider extends RoleCredentialsProvider {

    private static final String METADATA = "http://169.254.169.254/latest/";

    @Override
    public void fetch(Connection conn, ColumnRecord settings) throws QueryException {
        prepareRequest(conn, settings);
        httpRequest.setAccept("*/*");
        httpRequest.setBaseUrl(METADATA + "api/token");
        String token = sendRequest(httpRequest, "PUT", null, new ArrayList<>(Arrays.asList("X-aws-ec2-metadata-token-ttl-seconds", "21600")), false);
        ArrayList<String> header = new ArrayList<>(Arrays.asList("X-aws-ec2-metadata-token", token.trim()));
        httpRequest.setBaseUrl(METADATA + "meta-data/iam/security-credentials/");
        // Only the first whitespace-separated name in the listing is used. An empty listing yields
        // an empty name, which raises the error below.
        String role = sendRequest(httpRequest, "GET", null, header, false).trim().split("\\s+")[0];
        if (StringUtils.isEmpty(role))
            throw CredentialException.create("The EC2 instance has no IAM role.");
        httpRequest.setBaseUrl(METADATA + "meta-data/iam/security-credentials/" + role);
        sendRequest(httpRequest, "GET", null, header, true);
    }
}
