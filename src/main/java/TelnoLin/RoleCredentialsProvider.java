/*
 * Obtains temporary role credentials from an STS endpoint over signed HTTP requests.
 * prepareRequest builds the HttpRequestSettings (accept and content types, retry settings,
 * sensitive keys, base URL from the region and an x-amz-date header), and fetch is left to
 * subclasses. sendRequest signs and sends a request and, when parse is true, fills accessKeyId,
 * secretAccessKey, sessionToken and expiration, which the getters return. roleName decides the
 * response format: unset or empty means a JSON body under /json/, otherwise XML under
 * roleName-based Response and Result elements.
 */
package TelnoLin;

import java.util.ArrayList;

public abstract class RoleCredentialsProvider
{
    /**
     * Chooses the parse path in parseResponse: unset or empty selects JSON, otherwise it names the
     * XML response and result elements.
     */
    private String roleName;
    protected String accessKeyId;
    protected String secretAccessKey;
    protected String sessionToken;
    protected String expiration;
    protected HttpRequestSettings httpRequest;
    /**
     * Holds the region resolved in prepareRequest (empty string when none), which is also used to
     * build the STS base URL.
     */
    protected String payloadHash;
    /**
     * Request time captured in prepareRequest and sent as the x-amz-date header.
     */
    protected DateTimeValue timestamp;

    /**
     * @param conn
     *            The connection
     * @param connectionSettings
     *            The Parameters
     * @throws QueryException
     */
    public abstract void fetch(Connection conn, ColumnRecord connectionSettings) throws QueryException;

    public void prepareRequest(Connection conn, ColumnRecord connectionSettings) throws QueryException
    {
        // A fresh record given a default for SignConstants.ALGORITHM, used only to apply retry and
        // error settings to the request.
        ColumnRecord ps = RecordFactory.create();
        StringUtils.putDefault(ps, SignConstants.ALGORITHM, SignConstants.VERSION);

        httpRequest = new HttpRequestSettings(connectionSettings, conn.getContext());
        httpRequest.setAccept("application/xml");
        httpRequest.setContentType("application/x-www-form-urlencoded; charset=utf-8");
        httpRequest.applyRetryAndErrorSettings(ps);

        // Registers the access key, secret and session token as sensitive response attributes and
        // turns on sensitive encoding for post data and attributes.
        addSensitiveKeys(httpRequest);

        payloadHash = StringUtils.defaultIfEmpty(getRegion(connectionSettings), "");
        httpRequest.setBaseUrl(getStsEndpoint(connectionSettings, payloadHash));

        timestamp = DateTimeValue.now();
        // Pattern gives a compact date, a literal T, the time and then the zone offset from Z.
        httpRequest.setHeader("x-amz-date", timestamp.format("yyyyMMdd'T'HHmmssZ"));
    }

    public void addSensitiveKeys(HttpRequestSettings httpRequest)
    {
        httpRequest.setEncodingSensitivePostData(true);
        httpRequest.setEncodingSensitiveAttributes(true);
        httpRequest.getSensitiveResponseAttributes().add("AccessKeyId");
        httpRequest.getSensitiveResponseAttributes().add("SecretAccessKey");
        httpRequest.getSensitiveResponseAttributes().add("SessionToken");
    }

    /**
     * extraHeaders holds key, value, key, value in turn and must have an even size, since each key
     * reads the item after it. Headers with empty values are skipped, an empty postData sends no
     * payload, and an empty httpMethod falls back to POST.
     */
    public String sendRequest(HttpRequestSettings httpRequest, String httpMethod, String postData, ArrayList<String> extraHeaders, boolean parse) throws QueryException
    {
        SignedRequest sr = null;
        String response;
        try
        {
        	sr = new SignedRequest(httpRequest);

            if (!StringUtils.isEmpty(postData))
                sr.setPayload(postData);

            if (extraHeaders != null)
            {
                for (int i = 0; i < extraHeaders.size(); i += 2)
                {
                    String key = extraHeaders.get(i);
                    String value = extraHeaders.get(i + 1);

                    if (!StringUtils.isEmpty(value))
                        sr.addHeader(key, value);
                }
            }

            response = new HttpExecutor().execute(sr, StringUtils.defaultIfEmpty(httpMethod, "POST"));

            if (parse)
                parseResponse(response);

            return response;
        }
        finally
        {
            // The signed request is closed whether execution and parsing succeed or throw.
            if (sr != null)
                sr.close();
        }
    }

    private void parseResponse(String xmlResponse) throws QueryException
    {
        // JSON path: a body with both Code and Message is turned into a thrown error carrying the
        // code as a detail before any credential is read.
        if (StringUtils.isEmpty(roleName))
        {
            JsonDocument doc = new JsonDocument();
            doc.setLenient(true);
            doc.parse(xmlResponse);

            doc.prepare();
            String path = "/json/";

            if (doc.hasPath(path + "Code") && doc.hasPath(path + "Message"))
            {
                String code = extractValue(doc, path + "Code", null);
                String message = extractValue(doc, path + "Message", null);
                throw ExceptionWrapper.wrap((new ErrorFactory.ErrorBuilder()).message(message).addDetail("exception.code", code).build());
            }

            this.accessKeyId = extractValue(doc, path + "AccessKeyId", "Unable to retrieve the AccessKeyID.");
            this.secretAccessKey = extractValue(doc, path + "SecretAccessKey", "Unable to retrieve the SecretAccessKey.");
            this.expiration = extractValue(doc, path + "Expiration", "Unable to retrieve the Expiration time.");

            String token = extractValue(doc, path + "SessionToken", null);
            // The session token comes from SessionToken, else from Token; when both are empty the
            // error below is thrown.
            this.sessionToken = StringUtils.defaultIfEmpty(token, extractValue(doc, path + "Token", null));

            if (StringUtils.isEmpty(this.sessionToken))
                throw Messages.create("Unable to retrieve the SessionToken.");
        }
        else
        {
            XPathDocument doc = new XPathDocument(null);
            doc.setLenient(true);
            doc.parse(xmlResponse);

            // Example: roleName AssumeRole gives /AssumeRoleResponse/AssumeRoleResult/Credentials/
            // as the base for each credential path.
            String path = "/" + roleName + "Response/" + roleName + "Result/Credentials/";
            this.accessKeyId = extractValue(doc, path + "AccessKeyId", "Unable to retrieve the AccessKeyID.");
            this.secretAccessKey = extractValue(doc, path + "SecretAccessKey", "Unable to retrieve the SecretAccessKey.");
            this.sessionToken = extractValue(doc, path + "SessionToken", "Unable to retrieve the SessionToken.");
            this.expiration = extractValue(doc, path + "Expiration", "Unable to retrieve the Expiration time.");
        }
    }

    /**
     * Reads and normalizes the value at path from either document type. For an absent path it
     * throws with missingPathMessage when that is non-empty, otherwise returns an empty string;
     * any other document type is handled as an absent path.
     */
    private static String extractValue(Object document, String path, String missingPathMessage) throws QueryException
    {
        if (document instanceof XPathDocument)
        {
            XPathDocument doc = (XPathDocument) document;
            if (doc.hasPath(path))
            {
                doc.consume(path);
                return StringUtils.normalize(doc.stringValue(), true);
            }
        }
        else if (document instanceof JsonDocument)
        {
            JsonDocument doc = (JsonDocument) document;

            if (doc.hasPath(path))
            {
                doc.consume(path);
                return StringUtils.normalize(doc.stringValue(), true);
            }
        }

        if (!StringUtils.isEmpty(missingPathMessage))
            throw ExceptionWrapper.wrap((new ErrorFactory.ErrorBuilder()).message(missingPathMessage).build());

        return "";
    }

    /**
     * When findRegionCode finds no code for the configured Region, defaultRegion supplies the
     * value; otherwise the configured value is returned unchanged.
     */
    public static String getRegion(ColumnRecord connectionSettings) throws QueryException
    {
        String region = connectionSettings.getValue("Region");

        if (StringUtils.isEmpty(RegionUtils.findRegionCode(region)))
            region = RegionUtils.defaultRegion(region);

        return region;
    }

    public static String getStsEndpoint(ColumnRecord connectionSettings, String region) throws QueryException
    {
        return StringUtils.defaultIfEmpty(connectionSettings.getValue("STSEndpointOverride"), "https://sts." + RegionUtils.stsSuffix(region) + "/");
    }

    public static String getRoleSessionName(ColumnRecord connectionSettings) throws QueryException
    {
        // Uses _role_session_name when set, otherwise a fixed prefix plus a new unique id, so each
        // call without the setting yields a different name.
        return StringUtils.defaultIfEmpty(connectionSettings.getValue("_role_session_name"), "Acme_" + StringUtils.newUniqueId());
    }

    /**
     * Must be set before sendRequest with parse true for the XML response format to be used.
     */
    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public String getAccessKeyId()
    {
        return accessKeyId;
    }

    public String getSecretAccessKey()
    {
        return secretAccessKey;
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public String getExpiration()
    {
        return expiration;
    }
}
